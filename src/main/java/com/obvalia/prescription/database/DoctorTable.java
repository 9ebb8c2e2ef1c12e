/*
 * Defines the Doctor table's name, column names and SQLite schema, and creates or rebuilds that
 * table on a given database. The column constants are the same strings the create statement is
 * built from, so reads and writes through them match the schema. onCreate fails if the table
 * already exists, since the statement has no IF NOT EXISTS; onUpgrade drops the table before
 * calling onCreate and loses every stored doctor row.
 */
package com.obvalia.prescription.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvalia.prescription.util.CustomLogs;

public class DoctorTable extends BaseColumn{
	
	public static final String TABLE_NAME_DOCTOR = "Doctor"; 
	
	public static final String COL_DOCTOR_FNAME = "f_name"; 
	public static final String COL_DOCTOR_MNAME = "m_name"; 
	public static final String COL_DOCTOR_LNAME = "l_name"; 
	public static final String COL_DOCTOR_DEGREE = "degree"; 
	/**
	 * The stored column is named registration_name, and changing this value renames it only for
	 * tables created afterwards.
	 */
	public static final String COL_DOCTOR_REG_NO = "registration_name";
	public static final String COL_DOCTOR_CONTACT_NO = "contact_no";
	public static final String COL_DOCTOR_EMAIL = "email";
	public static final String COL_DOCTOR_CLINIC_ADDRESS = "address";
	public static final String COL_DOCTOR_SPECIALITY = "speciality";
	
	/**
	 * Doctor Table creation sql query
	 */
	private static final String DATABASE_CREATE = "create table "+TABLE_NAME_DOCTOR +
		     "("
			+  COL_ID + " integer primary key autoincrement, "
			
			+COL_DOCTOR_FNAME + " text , "
			+COL_DOCTOR_MNAME + " text , "
			+COL_DOCTOR_LNAME + " text ,"
			+COL_DOCTOR_DEGREE + " text ,"
			+COL_DOCTOR_REG_NO + " text ,"
			+COL_DOCTOR_CONTACT_NO + " text ,"
			+COL_DOCTOR_EMAIL + " text ,"
			+COL_DOCTOR_CLINIC_ADDRESS + " text ,"
			+COL_DOCTOR_SPECIALITY + " text ,"
			
			+ COL_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP ,"
			+ COL_UPDATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP "
			
			+ ");";
	
	 
	private static final String TAG = "DoctorTable" ;
		  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(DATABASE_CREATE);
		  }

		  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
			  
		    CustomLogs.printLog(TAG, "Upgrading database from version "
		            + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DOCTOR);
		    onCreate(database);
		  }
		
}
