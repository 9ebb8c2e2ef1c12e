/*
 * Defines the TempPrescriptionDetails table: its column names, the create statement that
 * TabletDbHelper.onCreate runs, and addPrefix for table-qualified names. Each row holds a patient
 * id, a parent prescription id, a medicine id, a type and JSON text, and created_at and updated_at
 * default to the time the row is written. The provider joins this table to Medicine through the
 * medicine id.
 */
package com.obvalia.prescription.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvalia.prescription.util.CustomLogs;

public class TempPrescriptionDetailsTable extends BaseColumn {

	private static final String TAG = "TempPrescriptionDetailsTable";
	
	public static final String TABLE_NAME_TEMP_PRESCRIPTION_DETAILS = "TempPrescriptionDetails";
	
	public static final String COL_PRESCRIPTION_DETAILS_PATIENT_ID = "patient_id";
	public static final String COL_PRESCRIPTION_DETAILS_PARENT_PRESCRIPTION_ID= "parent_prescription_id";
	/**
	 * In the provider, this column is the join key to Medicine._id and the filter applied for
	 * temporary-detail row URIs.
	 */
	public static final String COL_PRESCRIPTION_MEDICINE_ID = "medicine_id";
	public static final String COL_PRESCRIPTION_TYPE = "prescription_type";
	public static final String COL_PRESCRIPTION_DETAILS_JSON = "prescription_json";

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
            + TABLE_NAME_TEMP_PRESCRIPTION_DETAILS
            + "("
            + "_id"
            + " integer primary key autoincrement, "
            + COL_PRESCRIPTION_DETAILS_PATIENT_ID
            + " integer "
            + ", "
            + COL_PRESCRIPTION_DETAILS_PARENT_PRESCRIPTION_ID
            + " integer "
            + ","
            + COL_PRESCRIPTION_MEDICINE_ID
            + " integer "
            + ","
            + COL_PRESCRIPTION_TYPE
            + " integer "
            + ", "
            + COL_PRESCRIPTION_DETAILS_JSON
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
	 * Returns "table.column", e.g. addPrefix("medicine_id") gives
	 * "TempPrescriptionDetails.medicine_id", the form the provider uses in its row filter.
	 */
	public static String addPrefix(String columnName){
		return TABLE_NAME_TEMP_PRESCRIPTION_DETAILS +"."+columnName;
	}
}
