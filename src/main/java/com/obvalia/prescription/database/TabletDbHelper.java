/*
 * Opens the app's SQLite file at schema version 1 and, when the file is first created, has each
 * table class run its own create statement in the order listed. onUpgrade passes both version
 * numbers on to the table classes listed there, and it runs only once DB_VERSION is raised above
 * the version stored in the file.
 */
package com.obvalia.prescription.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TabletDbHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "TABlet.db";
	private static final int DB_VERSION = 1;

	public TabletDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DoctorTable.onCreate(db);
		MedicineCategoryTable.onCreate(db);
		MedicineTable.onCreate(db);
		PatientTable.onCreate(db);
		PrescriptionTable.onCreate(db);
		PrescriptionDetailsTable.onCreate(db);
		TempPrescriptionTable.onCreate(db);
		TempPrescriptionDetailsTable.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DoctorTable.onUpgrade(db, oldVersion, newVersion);
		MedicineCategoryTable.onUpgrade(db, oldVersion, newVersion);
		MedicineTable.onUpgrade(db, oldVersion, newVersion);
		PatientTable.onUpgrade(db, oldVersion, newVersion);
		PrescriptionTable.onUpgrade(db, oldVersion, newVersion);
		PrescriptionDetailsTable.onUpgrade(db, oldVersion, newVersion);
	}

}
