/*
 * Column names shared by the table classes that extend it.
 */
package com.obvalia.prescription.database;

public class BaseColumn {
	
	public static final String COL_ID = "_id" ;
	
	public static final String COL_CREATED_AT = "created_at" ;
	public static final String COL_UPDATED_AT = "updated_at" ;

}
