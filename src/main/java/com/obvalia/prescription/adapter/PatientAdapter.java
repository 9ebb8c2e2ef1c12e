/*
 * Loads patients of one gender from the content provider's raw-query URI on a background
 * AsyncTask, optionally filtered by search text. It shows them as name and age rows under sticky
 * letter headers, with a fast-scroll section index. Each cursor row becomes a Patient on the
 * worker thread and is appended on the UI thread, where isNewSection records its section letter
 * and first position. Every row also publishes progress, so the list refreshes as rows arrive. The
 * caller learns of the start and end of a load through PatientLoadingCallback. cancelPreviousTask
 * only suppresses the finished callback of the next task to end.
 */
package com.obvalia.prescription.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.TabletApplication;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.dto.Patient;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.CustomLogs;
import com.obvalia.prescription.util.Gender;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PatientAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

	private final String TAG = "PatientAdapter";

	private Activity mContext;

	private ArrayList<Patient> mPatients;
	private ArrayList<Character> mSectionLetters;
	/**
	 * Maps each letter A to Z to the list position of its first patient, or -1 while no patient
	 * with that letter has been added. '#' has no key, so non-letter rows never get an entry.
	 */
	public LinkedHashMap<Character, Integer> sectionToIndexMap;

	private LayoutInflater mLayoutInflater;
	private PatientLoadingCallback patientLoadingCallback = null;

	/**
	 * These fields persist across isNewSection calls. position is the index the next added patient
	 * takes, counting only added rows, and lastChar is the section letter of the last one.
	 */
	private char lastChar;
	private int position;
	/**
	 * isTaskRunning is set in onPreExecute and cleared in onPostExecute of any LoadPatientList. If
	 * two loads overlap, the first to finish clears it.
	 */
	private boolean isTaskRunning, cancelPreviousTask;
	private int adapterType;

	public PatientAdapter(Activity mContext, PatientLoadingCallback callback, int adapterType) {
		super();
		this.mContext = mContext;
		mPatients = new ArrayList<Patient>();
		setSectionToIndexMap();

		mSectionLetters = new ArrayList<Character>();
		position = 0;
		this.adapterType = adapterType;
		isTaskRunning = false;
		cancelPreviousTask = false;

		mLayoutInflater = mContext.getLayoutInflater();
		this.patientLoadingCallback = callback;
	}

	public void clearPreviousData() {
	}

	public int getPatientCount() {
		return mPatients.size();
	}

	public boolean getIsTaskRunning() {
		return isTaskRunning;
	}

	public void setTextToSearch(String strToSearch) {
		this.textToSearch = strToSearch;
	}

	/**
	 * Runs on the worker thread inside doInBackground; the row is added to the list on the UI
	 * thread. Rows with an empty first name are dropped, so they take no position and start no
	 * section.
	 */
	public void notifyOnNewCursor(Cursor cursor) {
		final Patient patient = new Patient();
		patient.setfName(cursor.getString(cursor.getColumnIndex("f_name")));
		patient.setlName(cursor.getString(cursor.getColumnIndex("l_name")));
		patient.setId(cursor.getInt(cursor.getColumnIndex("_id")));

		// The birth date is parsed and reduced to an age here, so the Patient is fully built
		// before it is handed to the UI thread.
		Date dDob = AppUtil.getDate(cursor.getString(cursor.getColumnIndex("b_date")));
		patient.setAge(AppUtil.getAgeOnly(dDob));

		// mPatients and the section state change only on the UI thread, where getView and the
		// index methods read them.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				// getfName must not be null here, since length() is called on it.
				if (patient.getfName().length() != 0) {
					isNewSection(patient);
					mPatients.add(patient);
				}
			}
		});

	}

	public void loadMaleList() {
		CustomLogs.printLog(TAG, "-------------- LoadMaleList called");
		// Rows are sorted by first name ignoring case, so patients with the same initial arrive
		// together; isNewSection relies on this to open one section per letter.
		String maleQuery = projection + table + " WHERE " + "gender" + " = '"
				+ Gender.MALE.getGender() + "' " + " ORDER BY " + "f_name" + " COLLATE NOCASE";
		// Each call starts a new task on the thread pool, so two loads can run at once. Rows are
		// appended to the current mPatients.
		new LoadPatientList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { maleQuery });
	}

	public void loadFemaleList() {
		CustomLogs.printLog(TAG, "-------------- LoadFemaleList called");
		String femaleQuery = projection + table + " WHERE " + "gender" + " = '"
				+ Gender.FEMALE.getGender() + "' " + " ORDER BY " + "f_name" + " COLLATE NOCASE";
		new LoadPatientList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { femaleQuery });
	}

	public void cancelPreviousTask() {
		this.cancelPreviousTask = true;
	}

	public void resetPreviousTask() {
		this.cancelPreviousTask = false;
	}

	public void searchMalePatient(String strToSearch) {
		String maleQuery = projection + table + " WHERE " + "gender" + " = '"
				+ Gender.MALE.getGender() + "' " + "AND " + "f_l_note" + " LIKE" + " '%"
				+ escapeQuotes(strToSearch) + "%'" + " ORDER BY " + "f_name" + " COLLATE NOCASE";
		new LoadPatientList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { maleQuery });
	}

	public void searchFemalePatient(String strToSearch) {
		String femaleQuery = projection + table + " WHERE " + "gender" + " = '"
				+ Gender.FEMALE.getGender() + "' " + "AND " + "f_l_note" + " LIKE" + " '%"
				+ escapeQuotes(strToSearch) + "%'" + " ORDER BY " + "f_name" + " COLLATE NOCASE";
		new LoadPatientList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { femaleQuery });
	}

	// Doubles single quotes so the search text stays inside the SQL string literal
	private String escapeQuotes(String value) {
		// For example, O'Neil becomes O''Neil. A null value is returned as is, and the callers'
		// concatenation then inserts the text null.
		return value == null ? null : value.replace("'", "''");
	}

	private String textToSearch;

	public interface PatientLoadingCallback {
		public void onPatientLoadingStarted();

		public void onPatientLoadingFinished(int patientCount, int adapterType);
	}

	private void isNewSection(Patient patient) {

		// get the first letter of the patient's first name
		Character currentChar = Character.valueOf(patient.getfName().charAt(0));
		// Any character outside a-z and A-Z, such as a digit, symbol or accented letter, falls
		// into '#'. Letters are upper-cased so 'a' and 'A' share a section.
		if (checkIfIsBetweenAToZ(currentChar) == false) {
			currentChar = '#';
		} else {
			currentChar = Character.toUpperCase(currentChar);
		}

		// A section opens only when the letter differs from the previous patient's. For Anna,
		// adam, Bob the letters are A, A, B, so mSectionLetters gets A and B and the map stores A
		// to 0 and B to 2. lastChar starts as char zero, which matches neither a letter nor '#'.
		if (lastChar != currentChar.charValue()) {
			CustomLogs.printLog(TAG, "------------ New header added " + currentChar + " position " + position);
			// now this is a new section
			mSectionLetters.add(currentChar);
			// Only the A to Z keys exist, so a '#' section is listed but its position is never
			// stored.
			if (sectionToIndexMap.containsKey(currentChar)) {
				sectionToIndexMap.put(currentChar, position);
			}
		}
		position++;
		lastChar = currentChar.charValue(); // now the last char should be the current char
	}

	private void setSectionToIndexMap() {

		sectionToIndexMap = new LinkedHashMap<Character, Integer>();
		// LinkedHashMap keeps the A to Z insertion order.
		sectionToIndexMap.put('A', -1);
		sectionToIndexMap.put('B', -1);
		sectionToIndexMap.put('C', -1);
		sectionToIndexMap.put('D', -1);
		sectionToIndexMap.put('E', -1);

		sectionToIndexMap.put('F', -1);
		sectionToIndexMap.put('G', -1);
		sectionToIndexMap.put('H', -1);
		sectionToIndexMap.put('I', -1);
		sectionToIndexMap.put('J', -1);
		sectionToIndexMap.put('K', -1);
		sectionToIndexMap.put('L', -1);

		sectionToIndexMap.put('M', -1);
		sectionToIndexMap.put('N', -1);
		sectionToIndexMap.put('O', -1);
		sectionToIndexMap.put('P', -1);
		sectionToIndexMap.put('Q', -1);

		sectionToIndexMap.put('R', -1);
		sectionToIndexMap.put('S', -1);
		sectionToIndexMap.put('T', -1);
		sectionToIndexMap.put('U', -1);
		sectionToIndexMap.put('V', -1);
		sectionToIndexMap.put('W', -1);
		sectionToIndexMap.put('X', -1);

		sectionToIndexMap.put('Y', -1);
		sectionToIndexMap.put('Z', -1);
	}

	private boolean checkIfIsBetweenAToZ(Character currentChar) {

		String value = "" + currentChar;
		// The value is a single character, so the * pattern matches exactly when that character is
		// an ASCII letter.
		return value.matches("[a-zA-Z]*");
	}

	@Override
	public int getCount() {
		return mPatients.size();
	}

	@Override
	public Object getItem(int position) {
		return mPatients.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.patient_item_list, null);
			holder.patient_details_tv = (TextView) convertView.findViewById(R.id.patient_details_tv);
			convertView.setTag(holder);
		}

		// A recycled view already carries its holder from setTag, so both paths read the holder
		// from the tag.
		holder = (ItemViewHolder) convertView.getTag();

		// The row reads first name, last name, then age, for example "Anna Smith, 34". The Patient
		// is stored in the text view's tag so code holding the view can get it back.
		holder.patient_details_tv.setText(TextUtils.concat(new StringBuilder().append(mPatients.get(position).getfName()).append(" ")
				.append(mPatients.get(position).getlName()).toString(), ", " + mPatients.get(position).getAge()));

		holder.patient_details_tv.setTag(mPatients.get(position));

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {

		// Section indexes past either end are clamped, so 30 with five sections becomes 4.
		if (section >= mSectionLetters.size()) {
			section = mSectionLetters.size() - 1;
		} else if (section < 0) {
			section = 0;
		}

		char sectionChar = mSectionLetters.get(section);
		CustomLogs.printLog(TAG,
				"------------ Get Position for " + sectionChar + " " + sectionToIndexMap.get(Character.valueOf(sectionChar)));
		Integer index = sectionToIndexMap.get(sectionChar);
		// A '#' section has no map entry and an unseen letter holds -1, so both return -1.
		return index == null ? -1 : index;
	}

	@Override
	public int getSectionForPosition(int position) {

		// The position is clamped, then the row's initial is mapped as in isNewSection. indexOf
		// gives the first matching section, or -1 if that letter was never added.
		if (position >= mPatients.size()) {
			position = mPatients.size() - 1;
		} else if (position < 0) {
			position = 0;
		}
		Character currentChar = Character.toUpperCase(mPatients.get(position).getfName().charAt(0));
		return mSectionLetters.indexOf(checkIfIsBetweenAToZ(currentChar) ? currentChar : Character.valueOf('#'));
	}

	@Override
	public Object[] getSections() {
		// The sections are the letter Characters themselves, in the order they were first met.
		return mSectionLetters.toArray(new Character[mSectionLetters.size()]);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		HeaderViewHolder headerViewHolder;

		if (convertView == null) {
			headerViewHolder = new HeaderViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.patient_header_item, null);
			headerViewHolder.text = (TextView) convertView.findViewById(R.id.patient_header_tv);
			convertView.setTag(headerViewHolder);
		}
		headerViewHolder = (HeaderViewHolder) convertView.getTag();
		// Unlike the section index, a non-letter initial is shown as itself, not as '#'.
		headerViewHolder.text.setText(String.valueOf(mPatients.get(position).getfName().charAt(0))
				.toUpperCase(Locale.getDefault()));
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Initials that match ignoring case share a header, so "anna" and "Adam" both get id 97,
		// the value of 'a'.
		return String.valueOf(mPatients.get(position).getfName().charAt(0)).toLowerCase(Locale.getDefault()).charAt(0);
	}

	class HeaderViewHolder {
		TextView text;
	}

	/**
	 * The load and search methods build their SQL as projection + table + a WHERE clause. The
	 * columns read in notifyOnNewCursor must be selected here.
	 */
	String projection = "SELECT " + "f_name" + "," + "l_name" + "," + "l_name" + "," + "_id" + ","
			+ "b_date";

	String table = " FROM " + "Patient";

	private class LoadPatientList extends AsyncTask<String, String, Boolean> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before any row is read, so the caller is told before the first
			// notifyDataSetChanged.
			patientLoadingCallback.onPatientLoadingStarted();

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);

			isTaskRunning = true;
		}

		@Override
		protected Boolean doInBackground(String... query) {

			TabletApplication mApplication = (TabletApplication) mContext.getApplicationContext();
			// query[0] is the full SELECT built by a load or search method, passed as the
			// selection of the raw-query URI.
			Cursor cursor = mApplication.getContentResolver().query(TabletContentProvider.RAW_QUERY_CONTENT_URI, null, query[0], null, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					notifyOnNewCursor(cursor);
					// notifyDataSetChanged runs once per row on the UI thread. The row's runnable
					// is posted before this progress message.
					publishProgress("");
				}
				cursor.close();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			isTaskRunning = false;
			// When the flag is set, this finishing task clears it and skips the callback and
			// refresh. Rows it already added stay in mPatients.
			if (cancelPreviousTask) {
				cancelPreviousTask = false;
			} else {
				// The count is mPatients.size() at this moment. adapterType from the constructor
				// is passed too, so the caller can tell which list finished.
				patientLoadingCallback.onPatientLoadingFinished(mPatients.size(), adapterType);
				notifyDataSetChanged();
			}

		}
	}

	class ItemViewHolder {
		TextView patient_details_tv;

	}
}
