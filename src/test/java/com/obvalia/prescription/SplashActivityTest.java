/*
 * Robolectric tests for the splash screen's start-up routing and for the medicine database it
 * relies on. The first test starts the splash on a fresh run and checks the doctor profile screen,
 * the imported medicine rows and the initialised flag. The second test checks that an insert
 * yields a row URI and that an upgrade leaves the tables empty. The third test sets saved flags,
 * then checks the home screen opens and the database file is copied to external storage.
 */
package com.obvalia.prescription;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletDbHelper;
import com.obvalia.prescription.database.TabletSharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() {
		// Runs before each test, so no test depends on the state another one left.
		AppRun.reset();
	}

	@Test
	public void firstStartImportsTheMedicineListAndOpensTheDoctorProfile() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The peek call leaves the queued intent in place, so the get call below can still take
		// it.
		AppRun.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);

		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(DoctorProfileActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("is_from_splash", false));
		assertTrue(TabletSharedPreferences.getInstance(splash).getIsMedicineDBInitialised());

		int lines = 0;
		BufferedReader csv = new BufferedReader(new InputStreamReader(splash.getAssets().open("csv_medicine.txt")));
		// Each line of the asset counts once, so the test expects one "medicine" row per line.
		while (csv.readLine() != null) {
			lines++;
		}
		Cursor rows = splash.getContentResolver().query(TabletContentProvider.MEDICINE_CONTENT_URI, null,
				"cat_name = ?", new String[] { "medicine" }, null);
		assertEquals(lines, rows.getCount());
		rows.close();
		Cursor claritin = splash.getContentResolver().query(TabletContentProvider.MEDICINE_CONTENT_URI, null,
				"brand_name = ?", new String[] { "Claritin" }, null);
		claritin.moveToFirst();
		assertEquals("Baker's Health", claritin.getString(claritin.getColumnIndex("company")));
		claritin.close();
	}

	@Test
	public void anUpgradeStartsTheTablesAfreshAndAnInsertGivesARowUriThatReadsBack() {
		AppRun.savePatient("Asha", "Verma", "F", 60);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put("brand_name", "Zincovit");
		// The URI that insert returns is queried directly; a count of 1 shows it addresses exactly
		// the new row.
		Cursor added = resolver.query(resolver.insert(TabletContentProvider.MEDICINE_CONTENT_URI, row), null, null, null, null);
		assertEquals(1, added.getCount());
		added.close();

		TabletDbHelper helper = new TabletDbHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Moves the schema from version 1 to 2 on the open database, after a patient and a
		// medicine were already stored.
		helper.onUpgrade(db, 1, 2);
		for (String table : new String[] { "Doctor", "Medicine_Category", "Medicine", "Patient", "Prescription", "PrescriptionDetails" }) {
			// The table name is the failure message, so a failing run names the table that kept
			// rows.
			assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
		}
		helper.close();
	}

	@Test
	public void startWithASavedProfileOpensTheHomeScreenAndBacksUpTheDatabase() throws Exception {
		AppRun.savePatient("Asha", "Verma", "F", 60);
		TabletSharedPreferences prefs = TabletSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		// With both flags already true, the splash should skip the import and the profile screen.
		prefs.setIsMedicineDBInitialised(true);
		prefs.setIsDoctorProfileUpdated(true);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppRun.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);

		assertEquals(HomeActivity.class.getName(),
				Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// Compares the internal database file and its external-storage copy byte for byte.
		assertArrayEquals(Files.readAllBytes(splash.getDatabasePath("TABlet.db").toPath()),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "TABlet.db").toPath()));
	}
}
