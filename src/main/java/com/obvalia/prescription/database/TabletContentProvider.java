/*
 * Exposes the app's SQLite tables to other components as content URIs. A static UriMatcher turns
 * each incoming URI into an int code, and query, insert, delete, update and bulkInsert each switch
 * on that code to pick a table or a join. The work then runs on the database reached through the
 * TabletDbHelper built in onCreate. A code that a method has no case for falls to default, so the
 * method does nothing and returns null or 0. Query cursors are registered on their URI, and
 * insert, delete, update and a successful bulkInsert call notifyChange on the URI passed in, so
 * observers of that URI are told to reload.
 */
package com.obvalia.prescription.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class TabletContentProvider extends ContentProvider {

	/**
	 * Every content URI below is built from this authority, and the matcher recognises only URIs
	 * that carry it.
	 */
	private static final String AUTHORITY = "com.obvalia.prescription.database.TabletContentProvider";

	// Medicine
	private static final String MEDICINE_BASE_PATH = "tablet";
	public static final Uri MEDICINE_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + MEDICINE_BASE_PATH);

	// Doctor
	private static final String DOCTOR_BASE_PATH = "doctor";
	public static final Uri DOCTOR_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + DOCTOR_BASE_PATH);
	
	// Patient
	private static final String PATIENT_BASE_PATH = "patient";
	public static final Uri PATIENT_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + PATIENT_BASE_PATH);
	
	// Prescription
	private static final String PRESCRIPTION_BASE_PATH = "prescription";
	public static final Uri PRESCRIPTION_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + PRESCRIPTION_BASE_PATH);
	
	// Patient Details
	private static final String PATIENT_DETAILS_BASE_PATH = "patientDetails";
	public static final Uri PATIENT_DETAILS_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + PATIENT_DETAILS_BASE_PATH);
	
	// Prescription Details
	private static final String PRESCRIPTION_DETAILS_BASE_PATH = "prescriptionDetails";
	public static final Uri PRESCRIPTION_DETAILS_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + PRESCRIPTION_DETAILS_BASE_PATH);
	
	// Temporary Prescription Details
	private static final String TEMP_PRESCRIPTION_DETAILS_BASE_PATH = "tempPrescriptionDetails";
	public static final Uri TEMP_PRESCRIPTION_DETAILS_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + TEMP_PRESCRIPTION_DETAILS_BASE_PATH);

	// Raw queries
	private static final String RAW_QUERY_BASE_PATH = "raw_query";
	/**
	 * Not tied to a table: query takes the whole SQL statement from its selection argument when
	 * given this URI.
	 */
	public static final Uri RAW_QUERY_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + RAW_QUERY_BASE_PATH);

	/**
	 * Each pattern registered below gets its own code; most entities have a collection code and a
	 * row code for the "/#" form.
	 */
	private static final int MEDICINE = 1;
	private static final int MEDICINE_ID = 2;
	
	private static final int DOCTOR = 3;
	private static final int DOCTOR_ID = 4;
	
	private static final int PATIENT = 5;
	private static final int PATIENT_ID = 6;
	
	private static final int RAW_QUERY = 7;
	
	private static final int PRESCRIPTION = 8;
	private static final int PRESCRIPTION_ID = 9;
	
	private static final int PRESCRIPTION_DETAILS = 10;
	private static final int PRESCRIPTION_DETAILS_ID = 11;
		
	private static final int PATIENT_DETAILS = 12;
	
	private static final int TEMP_PRESCRIPTION_DETAILS = 13;
	private static final int TEMP_PRESCRIPTION_DETAILS_ID = 14;

	/**
	 * match() returns NO_MATCH (-1) for any URI not added here, which every switch below sends to
	 * its default branch.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(AUTHORITY, MEDICINE_BASE_PATH, MEDICINE);
		// "#" matches only a numeric segment, so .../tablet/7 gives MEDICINE_ID while
		// .../tablet/abc gives NO_MATCH.
		sURIMatcher.addURI(AUTHORITY, MEDICINE_BASE_PATH + "/#", MEDICINE_ID);
		
		sURIMatcher.addURI(AUTHORITY, DOCTOR_BASE_PATH, DOCTOR);
		sURIMatcher.addURI(AUTHORITY, DOCTOR_BASE_PATH + "/#", DOCTOR_ID);
		
		sURIMatcher.addURI(AUTHORITY, PATIENT_BASE_PATH, PATIENT);
		sURIMatcher.addURI(AUTHORITY, PATIENT_BASE_PATH + "/#", PATIENT_ID);
		
		sURIMatcher.addURI(AUTHORITY, RAW_QUERY_BASE_PATH, RAW_QUERY);
		
		// Adding the "/#" pattern before the bare path changes nothing, since the two differ in
		// segment count.
		sURIMatcher.addURI(AUTHORITY, PRESCRIPTION_BASE_PATH + "/#", PRESCRIPTION_ID);
		sURIMatcher.addURI(AUTHORITY, PRESCRIPTION_BASE_PATH, PRESCRIPTION);
		
		sURIMatcher.addURI(AUTHORITY, PRESCRIPTION_DETAILS_BASE_PATH + "/#", PRESCRIPTION_DETAILS_ID);
		sURIMatcher.addURI(AUTHORITY, PRESCRIPTION_DETAILS_BASE_PATH, PRESCRIPTION_DETAILS);
		
		// Only a collection code exists for patientDetails, so a URI with an id after it does not
		// match.
		sURIMatcher.addURI(AUTHORITY, PATIENT_DETAILS_BASE_PATH, PATIENT_DETAILS);
		
		sURIMatcher.addURI(AUTHORITY, TEMP_PRESCRIPTION_DETAILS_BASE_PATH, TEMP_PRESCRIPTION_DETAILS);
		sURIMatcher.addURI(AUTHORITY, TEMP_PRESCRIPTION_DETAILS_BASE_PATH + "/#", TEMP_PRESCRIPTION_DETAILS_ID);
		
	}

	// database
	private TabletDbHelper database = null;

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; the database is created or opened on the
		// first getWritableDatabase call in a CRUD method.
		database = new TabletDbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		// The writable handle is used even for reads, so the first query can also trigger table
		// creation.
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		Cursor cursor = null;
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case MEDICINE:
			queryBuilder.setTables("Medicine");
			cursor = queryBuilder.query(sqlDB, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case MEDICINE_ID:
			queryBuilder.setTables("Medicine");
			// appendWhere is ANDed with the caller's selection, e.g. .../tablet/7 adds "_id = 7"
			// to whatever filter was passed.
			queryBuilder.appendWhere("_id" + " = " + uri.getLastPathSegment());
			cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case DOCTOR:
			queryBuilder.setTables("Doctor");
			cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case PATIENT:
			queryBuilder.setTables("Patient");
			cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case RAW_QUERY:
			// projection, selectionArgs and sortOrder are not used in this branch; the selection
			// string is run as the full statement.
			cursor = sqlDB.rawQuery(selection, null);
			break;
		case PRESCRIPTION:
			queryBuilder.setTables("Prescription");
			cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case PRESCRIPTION_DETAILS:
			queryBuilder.setTables("PrescriptionDetails");
			cursor = queryBuilder.query(sqlDB, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		case PATIENT_DETAILS:
		{
			// Each Prescription row is paired with its Patient row by patient_id; the
			// table-qualified names keep the ON clause unambiguous between the two tables.
			String sTables = "Prescription"
					 + " INNER JOIN " 
					 + "Patient"
					 + " ON (" 
					 + PrescriptionTable.addPrefix("patient_id")
					 + " = " 
					 + PatientTable.addPrefix("_id")
					 + ")";
			queryBuilder.setTables(sTables);
			// With no projection map the caller's column names pass through unchanged, so a column
			// name present in both joined tables must be qualified by the caller.
			queryBuilder.setProjectionMap(null);
			cursor = queryBuilder.query(sqlDB, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		}
		case TEMP_PRESCRIPTION_DETAILS:
		{
			// Pairs each temporary detail row with the Medicine row its medicine_id points to;
			// rows with no matching medicine are dropped by the inner join.
			String sTables = TempPrescriptionDetailsTable.TABLE_NAME_TEMP_PRESCRIPTION_DETAILS
					 + " INNER JOIN " 
					 + "Medicine"
					 + " ON ( " 
					 + TempPrescriptionDetailsTable.COL_PRESCRIPTION_MEDICINE_ID
					 + " = " 
					 + MedicineTable.addPrefix("_id")
					 + " )";
			
			queryBuilder.setTables(sTables);
			
			queryBuilder.setProjectionMap(null);
			cursor = queryBuilder.query(sqlDB, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		}
		case TEMP_PRESCRIPTION_DETAILS_ID:
		{
			String sTables = TempPrescriptionDetailsTable.TABLE_NAME_TEMP_PRESCRIPTION_DETAILS
					 + " INNER JOIN " 
					 + "Medicine"
					 + " ON ( " 
					 + TempPrescriptionDetailsTable.COL_PRESCRIPTION_MEDICINE_ID
					 + " = " 
					 + MedicineTable.addPrefix("_id")
					 + " )";
			
			queryBuilder.setTables(sTables);
			
			queryBuilder.setProjectionMap(null);
			// Filters on medicine_id, not the row _id: .../tempPrescriptionDetails/5 returns the
			// temporary rows whose medicine_id is 5.
			queryBuilder.appendWhere(TempPrescriptionDetailsTable.addPrefix(TempPrescriptionDetailsTable.COL_PRESCRIPTION_MEDICINE_ID) 
									+ "=" 
									+ uri.getLastPathSegment());
			cursor = queryBuilder.query(sqlDB, projection, selection,
					selectionArgs, null, null, sortOrder);
			break;
		}
		default:
			break;
		}

		// cursor stays null for codes with no case; otherwise the notification URI makes the
		// cursor react to notifyChange calls on the same URI.
		if (cursor != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and the returned URI
		// then ends in "/-1".
		long id;
		Uri insertedUri = null;
		switch (uriType) {
		case MEDICINE:
			id = sqlDB.insert("Medicine", null, values);
			insertedUri = Uri.parse(MEDICINE_CONTENT_URI + "/" + id);
			break;
			
		case DOCTOR:
			id = sqlDB.insert("Doctor", null, values);
			insertedUri = Uri.parse(DOCTOR_CONTENT_URI + "/" + id);
			break;
			
		case PATIENT:
			id = sqlDB.insert("Patient", null, values);
			insertedUri = Uri.parse(PATIENT_CONTENT_URI + "/" + id);
			break;
			
		case PRESCRIPTION:
			id = sqlDB.insert("Prescription", null, values);
			insertedUri = Uri.parse(PRESCRIPTION_CONTENT_URI + "/" + id);
			break;
			
		case PRESCRIPTION_DETAILS:
			id = sqlDB.insert("PrescriptionDetails", null, values);
			insertedUri = Uri.parse(PRESCRIPTION_DETAILS_CONTENT_URI + "/" + id);
			break;
		// Row URIs and the other unhandled codes insert nothing and return null.
		default:
			break;
		}

		// The change is announced on the URI that was passed in, even when no row was inserted.
		getContext().getContentResolver().notifyChange(uri, null);
		return insertedUri;

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		int rowsDeleted = 0;
		switch (uriType) {
		// Deleting one row works only for Medicine; for this code the caller's selection and
		// arguments are not used.
		case MEDICINE_ID:
			String sMedicineId = uri.getLastPathSegment();
			rowsDeleted = sqlDB.delete("Medicine", "_id"
					+ "=" + sMedicineId, null);
			break;
			
		// Collection deletes use the caller's filter; a null selection removes every row of the
		// table.
		case PRESCRIPTION:
			rowsDeleted = sqlDB.delete("Prescription",
					selection, selectionArgs);
			break;
		case PRESCRIPTION_DETAILS:
			rowsDeleted = sqlDB.delete("PrescriptionDetails",
					selection, selectionArgs);
			break;
		default:
			break;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDb = database.getWritableDatabase();
		int rowsUpdated = 0;
		switch (uriType) {
		case MEDICINE:
			rowsUpdated = sqlDb.update("Medicine",
					values, selection, selectionArgs);
			break;
		// Row-URI updates build their own "_id=" filter from the last path segment, so the
		// caller's selection and arguments play no part.
		case MEDICINE_ID:
			String sMedicineId = uri.getLastPathSegment();
			rowsUpdated = sqlDb.update("Medicine",
					values, "_id" + "=" + sMedicineId, null);
			break;
		case DOCTOR_ID:
			// Parsing to long keeps the id numeric; a digit string beyond the long range would
			// throw NumberFormatException here.
			long lDoctorId = Long.valueOf(uri.getLastPathSegment());
			rowsUpdated = sqlDb.update("Doctor", values,
					"_id" + "=" + lDoctorId, null);
			break;
			
		case PATIENT_ID:
			String sPatientId = uri.getLastPathSegment();
			rowsUpdated = sqlDb.update("Patient",
					values, "_id" + "=" + sPatientId, null);
			break;
			
		default:
			break;
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int uriType = sURIMatcher.match(uri);
		SQLiteDatabase sqlDB = database.getWritableDatabase();
		String table = null;
		switch (uriType) {
		case MEDICINE:
			table = "Medicine";
			break;
		case PRESCRIPTION_DETAILS:
			table = "PrescriptionDetails";
			break;
		default:
			break;
		}
		// All rows go in one transaction: if any insert throws, endTransaction runs without the
		// success mark and every row from this call is rolled back.
		sqlDB.beginTransaction();
		try {
			for (ContentValues cv : values) {
				// Null entries are skipped but still counted in values.length, which is the value
				// returned.
				if (cv != null) {
					// insertOrThrow already throws on a failed insert; the negative-id check
					// raises the same exception type with the URI in its message.
					long newID = sqlDB.insertOrThrow(table, null, cv);
					if (newID < 0) {
						throw new SQLException("Failed to insert row into "
								+ uri);
					}
				}
			}
			// Must come after every insert succeeds and before endTransaction in finally, or the
			// whole batch is discarded.
			sqlDB.setTransactionSuccessful();

			// Reached only when no insert threw, so failed batches send no notification.
			getContext().getContentResolver().notifyChange(uri, null);

			return values.length;
		} finally {
			sqlDB.endTransaction();
		}
	}
}
