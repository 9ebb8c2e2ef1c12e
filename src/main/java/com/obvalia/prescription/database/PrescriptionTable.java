/*
 * Names and creates the Prescription table, which stores a patient id and a JSON text payload per
 * row along with the shared id and timestamp columns. onUpgrade drops the table and runs onCreate
 * again, so every stored prescription is lost. addPrefix yields table-qualified column names.
 */
package com.obvalia.prescription.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvalia.prescription.util.CustomLogs;

public class PrescriptionTable extends BaseColumn{
	  
	  public static final String TABLE_NAME_PRESCRIPTION = "Prescription"; 
	  
	  public static final String COL_PRESCRIPTION_PATIENT_ID = "patient_id";
	  
	  public static final String COL_PRESCRIPTION_JSON = "prescription_json";
	  
	  private static final String DATABASE_CREATE = "create table "+TABLE_NAME_PRESCRIPTION + 
			     "("
				+  COL_ID + " integer primary key autoincrement, "
				
				+COL_PRESCRIPTION_PATIENT_ID + " integer , "
				
				+ COL_PRESCRIPTION_JSON + " text , "

				+ COL_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ COL_UPDATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP"
				
				+ ");";
	 
	  private static final String TAG = "PrescriptionTable" ;
		  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(DATABASE_CREATE);
		  }

		  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
			  
		    CustomLogs.printLog(TAG, oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRESCRIPTION);
		    onCreate(database);
		  }
		
		  /**
		   * Concatenates the table name, a dot and the given name; for example,
		   * addPrefix(COL_PRESCRIPTION_JSON) gives "Prescription.prescription_json", which tells
		   * it apart from the same column name in PrescriptionDetails.
		   */
		  public static String addPrefix(String columnName){
				
				return TABLE_NAME_PRESCRIPTION+"."+columnName;
				
			}
}
