/*
 * Describes the Medicine table: its name, the column-name constants and the create statement built
 * from them. Besides the descriptive text fields, the schema carries usage columns with defaults,
 * so a fresh row starts with frequency 0 and both flags 0. onCreate builds the table, onUpgrade
 * drops and rebuilds it and discards every stored medicine, and addPrefix qualifies a column with
 * the table name for queries that name several tables.
 */
package com.obvalia.prescription.database;

import android.database.sqlite.SQLiteDatabase;

import com.obvalia.prescription.util.CustomLogs;

public class MedicineTable extends BaseColumn{
	  
	  public static final String TABLE_NAME_MEDICINE = "Medicine"; 
	  public static final String COL_MEDICINE_NDC = "product_ndc";
	  
	  public static final String COL_MEDICINE_BRAND_NAME = "brand_name";
	  public static final String COL_MEDICINE_GENERIC_NAME = "generic_name";
	  public static final String COL_MEDICINE_BRAND_STUFF = "brand_stuff";
	  public static final String COL_MEDICINE_FORM = "form";
	  public static final String COL_MEDICINE_COMPANY = "company";
	  public static final String COL_MEDICINE_MG = "mg";
	  public static final String COL_MEDICINE_CONTENT = "content";
	  public static final String COL_MEDICINE_UNIT = "unit";
	  public static final String COL_MEDICINE_PHARM_CLASS = "pharm_class";
	  
	  /**
	   * to keep track on the usage of the medicine
	   */
	  public static final String COL_MEDICINE_LAST_USED = "last_used";
	  /**
	   * The column defaults to 0, so rows inserted without it read back as 0 rather than null.
	   */
	  public static final String COL_MEDICINE_FREQUENCY= "frequency";
	  public static final String COL_MEDICINE_DIRECTIONS = "directions";
	  public static final String COL_MEDICINE_OTHER_NOTES = "other_notes";
	  /**
	   * The stored column name is the literal newly_medicne, and any query must use this exact
	   * string.
	   */
	  public static final String COL_MEDICINE_IS_NEWLY_ADDED = "newly_medicne";
	  public static final String COL_MEDICINE_IS_PRESCRIBED = "is_prescribed";
	  
	  public static final String COL_MEDICINE_CAT_ID = "cat_id";
	  public static final String COL_MEDICINE_CAT_NAME = "cat_name";
	  
	  /**
	   * The schema holds both cat_id and the text cat_name but no foreign key, so nothing ties
	   * cat_id to a Medicine_Category row or keeps cat_name in step with it.
	   */
	  private static final String DATABASE_CREATE = "create table "+TABLE_NAME_MEDICINE + 
			     "("
				+  COL_ID + " integer primary key autoincrement, "
				
				+ COL_MEDICINE_CAT_ID + " integer,"
				+ COL_MEDICINE_CAT_NAME + " text , "
				
				+ COL_MEDICINE_NDC + " text , "
				+ COL_MEDICINE_BRAND_NAME + " text , "
						
				+ COL_MEDICINE_GENERIC_NAME + " text ,"
				+ COL_MEDICINE_BRAND_STUFF + " text ,"
				+ COL_MEDICINE_FORM + " text ,"
				
				+ COL_MEDICINE_COMPANY + " text ,"
				+ COL_MEDICINE_MG + " text ,"
				+ COL_MEDICINE_CONTENT + " text ,"
				
				+ COL_MEDICINE_UNIT + " text ,"
				+ COL_MEDICINE_PHARM_CLASS + " text ,"
				
				+ COL_MEDICINE_LAST_USED + " DATETIME ,"
				+ COL_MEDICINE_FREQUENCY + " integer DEFAULT 0 ,"
				+ COL_MEDICINE_DIRECTIONS + " text DEFAULT '' ,"
				+ COL_MEDICINE_OTHER_NOTES + " text DEFAULT '' ,"
				+ COL_MEDICINE_IS_NEWLY_ADDED+ " integer DEFAULT 0 ,"
				+ COL_MEDICINE_IS_PRESCRIBED+ " integer DEFAULT 0 ,"
				
				+ COL_CREATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP ,"
				+ COL_UPDATED_AT + " DATETIME DEFAULT CURRENT_TIMESTAMP"
				
				+ ");";
	  
	  private static final String TAG = "MedicineTable" ;
	  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(DATABASE_CREATE);
		  }

		  public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			  
		    CustomLogs.printLog(TAG, "Upgrading database from version "
		            + oldVersion + " to "
		            + newVersion + ", which will destroy all old data");
		    // The drop must come before onCreate, because the create statement would fail on an
		    // existing Medicine table.
		    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MEDICINE);
		    onCreate(database);
		  }
	
	/**
	 * Concatenates the table name, a dot and the given name, with no check that the column exists;
	 * for example, addPrefix("_id") returns "Medicine._id", which tells it apart from the _id
	 * column every table here has.
	 */
	public static String addPrefix(String columnName){
		return TABLE_NAME_MEDICINE+"."+columnName;
	}
}
