/*
 * Names and creates the PrescriptionDetails table, where each row holds integer ids pointing at a
 * patient, a parent prescription and a medicine, a type code and a text JSON payload. The schema
 * declares no foreign keys, so those ids are not checked against any other table. onUpgrade
 * discards all rows by dropping and recreating the table.
 */
package com.obvalia.prescription.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvalia.prescription.util.CustomLogs;

public class PrescriptionDetailsTable extends BaseColumn{
	  
	  public static final String TABLE_NAME_PRESCRIPTION_DETAILS = "PrescriptionDetails"; 
	  
	  public static final String COL_PRESCRIPTION_DETAILS_PATIENT_ID = "patient_id";
	  public static final String COL_PRESCRIPTION_DETAILS_PARENT_PRESCRIPTION_ID = "parent_prescription_id";
	  public static final String COL_PRESCRIPTION_MEDICINE_ID = "medicine_id";
	  public static final String COL_PRESCRIPTION_TYPE = "prescription_type";
	  
	  public static final String COL_PRESCRIPTION_DETAILS_JSON = "prescription_json";
	  
	  
	  /**
	   * The four id and type columns are plain nullable integers with no defaults or constraints,
	   * so an insert may leave any of them null.
	   */
	  private static final String DATABASE_CREATE = "create table "+TABLE_NAME_PRESCRIPTION_DETAILS + 
			     "("
				+  COL_ID + " integer primary key autoincrement, "
				
				+COL_PRESCRIPTION_DETAILS_PATIENT_ID + " integer , "
				+COL_PRESCRIPTION_DETAILS_PARENT_PRESCRIPTION_ID + " integer ,"
				+COL_PRESCRIPTION_MEDICINE_ID + " integer ,"
				+COL_PRESCRIPTION_TYPE + " integer , "
				
				+ COL_PRESCRIPTION_DETAILS_JSON + " text , "

				+ COL_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ COL_UPDATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP"
				
				+ ");";
	 
	  private static final String TAG = "PrescriptionDetailsTable" ;
		  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(DATABASE_CREATE);
		  }

		  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
			  
		    CustomLogs.printLog(TAG, oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRESCRIPTION_DETAILS);
		    onCreate(database);
		  }
		
		  /**
		   * Concatenates the table name, a dot and the given name; for example,
		   * addPrefix(COL_PRESCRIPTION_DETAILS_PATIENT_ID) gives "PrescriptionDetails.patient_id",
		   * which tells it apart from Prescription's column of the same name.
		   */
		  public static String addPrefix(String columnName){
				
				return TABLE_NAME_PRESCRIPTION_DETAILS+"."+columnName;
				
			}
}
