/*
 * Holds the category table name, its single name column and its schema. onCreate builds the table,
 * and onUpgrade drops it and builds it again empty.
 */
package com.obvalia.prescription.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvalia.prescription.util.CustomLogs;

public class MedicineCategoryTable extends BaseColumn {
	  
	  public static final String TABLE_NAME_MEDICINE_CAT = "Medicine_Category"; 
	  public static final String COL_MEDICINE_CAT_NAME = "name";
	  
	   /**
	    * The timestamp defaults fill in only when an insert leaves those columns out, so
	    * updated_at is not refreshed on update by the schema.
	    */
	   private static final String DATABASE_CREATE = "create table "+TABLE_NAME_MEDICINE_CAT + 
			     "("
				+  COL_ID + " integer primary key autoincrement, "
				
				+ COL_MEDICINE_CAT_NAME + " text ,"
				
				+ COL_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP ,"
				+ COL_UPDATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP "
				
				+ ");";
	 
	  private static final String TAG = "MedicineCategoryTable" ;
	  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(DATABASE_CREATE);
		  }

		  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
			  
		    CustomLogs.printLog(TAG, "Upgrading database from version "
		            + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    // Dropping first is needed because the create statement has no IF NOT EXISTS and would
		    // fail on an existing table.
		    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MEDICINE_CAT);
		    onCreate(database);
		  }
	  

	 
}
