/*
 * Copies the medicine rows of the asset csv_medicine.txt into the Medicine table on an AsyncTask.
 * startImporting runs the task. onPreExecute reports the start to the callback. doInBackground
 * turns each pipe-separated line into an INSERT OR REPLACE statement and runs every insert inside
 * one transaction. onPostExecute sets the medicine-initialised flag in shared preferences and
 * reports the finish. The Activity supplies both the application's database manager and the asset
 * stream.
 */
package com.obvalia.prescription.util;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.obvalia.prescription.TabletApplication;
import com.obvalia.prescription.database.TabletDbManager;
import com.obvalia.prescription.database.TabletSharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class ImportCSVIntoDB {
	private final String TAG = "ImportCSV";
	Activity activity = null;
	AppInitialisationCallback appInitialisationCallback = null;

	/**
	 * The task calls the started method before the background work and the finished method after
	 * it, both on the main thread.
	 */
	public interface AppInitialisationCallback {
		public void onMedicineImportingStarted();

		public void onMedicineImportingFinished();

		public void onMedicineImportingError();
	}

	public ImportCSVIntoDB(Activity activity,
			AppInitialisationCallback appInitialisationCallback) {
		this.activity = activity;
		this.appInitialisationCallback = appInitialisationCallback;
	}

	/**
	 * Each call creates and runs a new task, since an AsyncTask instance can be executed only
	 * once.
	 */
	public void startImporting() {
		new ImportCSVIntoDBTask().execute();
	}

	private class ImportCSVIntoDBTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Number of statements built so far; it only numbers the log lines written in
		 * getInsertValuesString.
		 */
		int count = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			appInitialisationCallback.onMedicineImportingStarted();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			TabletDbManager tabletDbManager = null;
			BufferedReader br = null;
			try {
				// Read from the stream
				String line;
				TabletApplication tabletApplication = (TabletApplication) activity
						.getApplicationContext();
				tabletDbManager = tabletApplication.getTabletManager();
				br = new BufferedReader(new InputStreamReader(activity
						.getAssets().open("csv_medicine.txt")));
				// Every line is inserted inside this single transaction, so the rows are committed
				// together when the finally block ends it.
				tabletDbManager.beginTransaction();
				while ((line = br.readLine()) != null) {
					// Insert into the DB, binding the line's first 11 fields to the statement
					String insertQuery = getInsertValuesString(line);
					// split drops trailing empty fields, and copyOf pads to 11 with nulls or cuts
					// extra fields; for example "a|b||" splits to two fields and binds a, b and
					// then nine nulls.
					tabletDbManager.insertIntoMedicine(insertQuery, Arrays.copyOf(line.split("\\|"), 11));
				}
				// Close the input stream
				br.close();

			} catch (IOException e) {
				e.printStackTrace();

			} finally {
				// The manager is null only if getting it failed. Otherwise the transaction is
				// marked successful even after an IOException, so lines inserted before the
				// failure are kept, and then the manager is closed.
				if (tabletDbManager != null) {
					tabletDbManager.setTransactionSuccessful();
					tabletDbManager.endTransaction();
					tabletDbManager.close();
				}
			}
			// onPostExecute therefore always receives null.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The flag is stored before the finished callback runs, so a listener that reads it
			// already sees true.
			TabletSharedPreferences.getInstance(activity)
					.setIsMedicineDBInitialised(true);
			appInitialisationCallback.onMedicineImportingFinished();
			super.onPostExecute(result);
		}

		// Gets the table field name and creates object of ContentValue from
		// String line
		@SuppressWarnings("unused")
		private ContentValues getMedicineDetails(String line) {
			String[] splitted = line.split("\\|");
			ContentValues values = new ContentValues();
			values.put("product_ndc", splitted[0]);
			values.put("brand_name", splitted[1]);
			values.put("generic_name", splitted[2]);
			values.put("brand_stuff", splitted[3]);
			values.put("form", splitted[4]);
			values.put("company", splitted[5]);
			values.put("mg", splitted[6]);
			values.put("content", splitted[7]);
			values.put("unit", splitted[8]);
			// Field 9 is not copied here; in the insert statement it fills _id.
			values.put("pharm_class", splitted[10]);
			return values;
		}

		/**
		 * Gives the INSERT OR REPLACE statement for one pipe-separated line, with a parameter for
		 * each of its 11 fields. Example: "a|b|c|d|e|f|g|h|i|7|k" is inserted as
		 * values('a','b','c','d','e','f','g','h','i',7,'k','medicine').
		 */
		private String getInsertValuesString(String line) {
			// There are twelve columns: the first eleven take the line's fields in order, and
			// cat_name takes a fixed value.
			String columnString = "product_ndc"
					+ ","
					+ "brand_name"
					+ ","
					+ "generic_name"
					+ ","
					+ "brand_stuff"
					+ ","
					+ "form"
					+ ","
					+ "company"
					+ ","
					+ "mg"
					+ ","
					+ "content"
					+ ","
					+ "unit"
					+ ","
					+ "_id"
					+ ","
					+ "pharm_class"
					+ ","
					+ "cat_name";

			String initString = "INSERT OR REPLACE INTO "
					+ "Medicine" + " (" + columnString
					+ ") values(";
			String endString = ");";
			StringBuilder sb = new StringBuilder(initString);
			sb.append("?,?,?,?,?,?,?,?,?,");
			// Field 9 fills _id, so it must be numeric text. With OR REPLACE, a repeated _id
			// overwrites the earlier row.
			sb.append("?,");
			sb.append("?,");
			// cat_name gets the literal 'medicine', so the statement has eleven parameters for
			// twelve columns.
			sb.append("'" + "medicine" + "'");
			sb.append(endString);
			// Incremented once per line read, before the insert runs.
			count++;
			CustomLogs.printLog(TAG, "------" + count + " row "
					+ line);
			return sb.toString();
		}
	}

}
