/*
 * Defines the Patient table's name, column constants and create statement, and creates or rebuilds
 * it. Every column except the id and the two timestamps is nullable and has no default, so unset
 * fields read back as null. onUpgrade drops the table and runs onCreate again, so all patient rows
 * are lost. addPrefix builds table-qualified names for queries over several tables, where f_name,
 * l_name, email and address also exist in Doctor.
 */
package com.obvalia.prescription.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvalia.prescription.util.CustomLogs;

public class PatientTable extends BaseColumn {
	
	  public static final String TABLE_NAME_PATIENT = "Patient"; 
	  
	  /** PATIENT TABLE : START */
	  
	  public static final String COL_NAME_PATIENT_FNAME = "f_name";
	  public static final String COL_NAME_PATIENT_LNAME = "l_name";
	  /**
	   * Declared VARCHAR(1), but SQLite does not enforce the length, so longer values are stored
	   * as given.
	   */
	  public static final String COL_NAME_PATIENT_GENDER = "gender";
	  public static final String COL_NAME_PATIENT_WEIGHT = "weight";
	  /**
	   * SQLite has no date type, so b_date keeps whatever text or number is written, and its
	   * format depends on the writer.
	   */
	  public static final String COL_NAME_PATIENT_BDATE = "b_date";
	  public static final String COL_NAME_PATIENT_CONTACT_NO = "contact_number";
	  public static final String COL_NAME_PATIENT_FLNAME = "f_l_note";
	  public static final String COL_NAME_PATIENT_EMAIL = "email";
	  public static final String COL_NAME_PATIENT_ADDRESS = "address";
	  public static final String COL_NAME_PATIENT_NOTE= "add_note";
	  
	  
	  /** PATIENT TABLE : END */
	  
	  /**
	   * Patient Table creation sql query
	   */
	  private static final String DATABASE_CREATE = "create table "+TABLE_NAME_PATIENT + 
			     "("
				+  COL_ID + " integer primary key autoincrement, "
				
				+COL_NAME_PATIENT_FNAME + " text , "
				+COL_NAME_PATIENT_LNAME + " text , "
				+COL_NAME_PATIENT_GENDER + " VARCHAR(1) ,"
				+COL_NAME_PATIENT_WEIGHT + " integer ,"
				
				+COL_NAME_PATIENT_BDATE + " datetime ,"
				+COL_NAME_PATIENT_CONTACT_NO + " text ,"
				+COL_NAME_PATIENT_FLNAME + " text ,"
				
				+COL_NAME_PATIENT_EMAIL + " text ,"
				+COL_NAME_PATIENT_ADDRESS + " text ,"
				+COL_NAME_PATIENT_NOTE + " text ,"
				
				+ COL_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
				+ COL_UPDATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP"
				
				+ ");";
	 
	  private static final String TAG = "PatientTable" ;
		  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(DATABASE_CREATE);
		  }

		  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
			  
		    CustomLogs.printLog(TAG, "Upgrading database from version "
		            + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    // IF EXISTS keeps the drop from failing when the table was never created, and onCreate
		    // then runs on a database without it.
		    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PATIENT);
		    onCreate(database);
		  }
		  
		/**
		 * Concatenates the table name, a dot and the given name, so
		 * addPrefix(COL_NAME_PATIENT_FNAME) gives "Patient.f_name", which tells it apart from
		 * "Doctor.f_name" in a query that names both tables.
		 */
		public static String addPrefix(String columnName){
			
			return TABLE_NAME_PATIENT+"."+columnName;
			
		}

	
	  
	 
	  
}
