/*
 * Gives code outside the provider direct access to the same database file. getInstance lazily
 * creates one shared TabletDbHelper and one manager, and a Context passed on later calls is
 * ignored. open() must be called before the transaction, insert and query methods, because they
 * all use the db field it sets. close() and the two state checks also work on a manager that was
 * never opened.
 */
package com.obvalia.prescription.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class TabletDbManager {
	
	private final String TAG = "TabletDbManager";

	private static TabletDbManager dbManager = null;
	private static TabletDbHelper dbHelper = null;

	private SQLiteDatabase db = null;
	private TabletDbManager() {
		
	}

	public static TabletDbManager getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new TabletDbHelper(context);
		}

		if (dbManager == null) {
			dbManager = new TabletDbManager();
		}

		return dbManager;
	}

	public static TabletDbHelper getDbHelper() {
		return dbHelper;
	}

	// open the database with writable permission
	public void open() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}

	// close the database
	public void close() {
		if (db != null) {
			if (db.isOpen()) {
				db.close();
			}
		}
	}

	// to check whether the corresponding database is closed
	public boolean isClosed() {
		// A manager that was never opened reports false here and false from isOpen, so the two
		// checks are not opposites.
		boolean isClosedDb = false;
		if (db != null) {
			if (!db.isOpen()) {
				isClosedDb = true;
			}
		}
		return isClosedDb;
	}

	public boolean isOpen() {
		boolean isOpenDb = false;
		if (db != null) {
			if (db.isOpen()) {
				isOpenDb = true;
			}
		}
		return isOpenDb;
	}

	/**
	 * Pair with endTransaction; the work is committed only if setTransactionSuccessful is called
	 * in between.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
		return;
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public void insertIntoMedicine(ContentValues values) {
		db.insert("Medicine", null, values);
	}
	
	public void insertIntoMedicine(String insertQuery, Object[] values) {
		db.execSQL(insertQuery, values);
	}
	public Cursor executeRawQuery(String query) {
		return db.rawQuery(query, null);
	}
}
