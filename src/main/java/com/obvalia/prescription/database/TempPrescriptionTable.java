/*
 * Defines the TempPrescription table, which holds a patient id and JSON text per row. created_at
 * and updated_at default to the time the row is written. TabletDbHelper.onCreate runs its create
 * statement, and addPrefix builds table-qualified column names for use in joins.
 */
package com.obvalia.prescription.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvalia.prescription.util.CustomLogs;

public class TempPrescriptionTable extends BaseColumn {

	private static final String TAG = "PrescriptionTempTable";
	
	public static final String TABLE_NAME_PRESCRIPTION = "TempPrescription";
	
	public static final String COL_PRESCRIPTION_PATIENT_ID = "patient_id";
	public static final String COL_PRESCRIPTION_JSON = "prescription_json";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME_PRESCRIPTION
            + "("
            + "_id"
            + " integer primary key autoincrement, "
            + COL_PRESCRIPTION_PATIENT_ID
            + " integer "
            + ", "
            + COL_PRESCRIPTION_JSON
            + " text "
            + ", "
            + "created_at"
            + " DATETIME DEFAULT CURRENT_TIMESTAMP" 
            + ","
            + "updated_at"
            + " DATETIME DEFAULT "
            + "CURRENT_TIMESTAMP" 
            + ");";
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Runs the create statement again after logging the version change.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		CustomLogs.printLog(TAG, oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		onCreate(database);
	}
	
	/**
	 * Returns "table.column", e.g. addPrefix("patient_id") gives "TempPrescription.patient_id".
	 */
	public static String addPrefix(String columnName){
		return TABLE_NAME_PRESCRIPTION+"."+columnName;
	}
}
