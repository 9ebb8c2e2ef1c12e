/*
 * Shows one patient's details in a left-hand pane and builds a prescription from items that are
 * dropped or copied into a container layout, then saves it and opens a PDF screen. onCreateView
 * reads the patient id from the arguments, and GetPatientDetailFromDb loads that patient's row off
 * the UI thread before setPatientDetail fills the views. Items arrive through onMedicineDrop or
 * startCopyToCurrentTask and become format objects (MedicinePrescription and the others) that get
 * the container, the drop hint view and this fragment as their callback. onViewAdded and
 * onAllViewsRemoved switch between the empty hint and the filled container and enable or disable
 * printing. Printing validates each child's tag, then SavePrescriptionTask writes a parent row
 * plus one detail row per child and, on success, clears the pane and starts PDFGenerateActivity.
 */
package com.obvalia.prescription;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvalia.prescription.adapter.PrescriptionAdapter;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletSharedPreferences;
import com.obvalia.prescription.dto.MedicalSupply;
import com.obvalia.prescription.dto.Medicine;
import com.obvalia.prescription.dto.Note;
import com.obvalia.prescription.dto.Prescription;
import com.obvalia.prescription.dto.PrescriptionHolder;
import com.obvalia.prescription.dto.Test;
import com.obvalia.prescription.formats.MedicalSupplyPrescription;
import com.obvalia.prescription.formats.MedicinePrescription;
import com.obvalia.prescription.formats.NotePrescription;
import com.obvalia.prescription.formats.PrescriptionFormatsBaseClass;
import com.obvalia.prescription.formats.TestPrescription;
import com.obvalia.prescription.pdf.PDFGenerateActivity;
import com.obvalia.prescription.util.AppConstants;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseAsyncTask;
import com.obvalia.prescription.util.CustomLogs;
import com.obvalia.prescription.util.Gender;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class PatientDetailFragment extends Fragment implements View.OnClickListener,
		PrescriptionFormatsBaseClass.PrescriptionFormatsCallback {

	private static final String TAG = "PatientDetailFragment";

	/**
	 * Host activity, set in onAttach; the background tasks use it for the content resolver and
	 * resources, and it is passed straight to both callback interfaces, so HomeActivity must
	 * implement them.
	 */
	private HomeActivity mActivity = null;

	/**
	 * Cast in onAttach, so attaching to an activity that does not implement this listener throws
	 * ClassCastException.
	 */
	private DoctorProfileFragment.OnsetFragmentListener mCallbacks = null;

	private TextView tvPatientName = null;

	private TextView tvPatientGender = null;

	private TextView tvPatientAge = null;

	private TextView tvPatientContact = null;

	private TextView tvPatientEmail = null;

	private TextView tvPatientAddress = null;

	private TextView tvPatientNote = null;

	private ImageView ivGender = null;

	private View homeIcon = null;

	private LinearLayout printPrescriptionBtn = null;

	/**
	 * dropMedHereView is the empty-pane hint; its visibility doubles as the flag for whether a
	 * prescription is in progress, which isPrescriptionCreated reads.
	 */
	View dropMedHereView, mView;

	/**
	 * Backing list for the adapter; it is created empty in onActivityCreated and handed to the
	 * adapter by reference.
	 */
	ArrayList<Object> prescriptionsList;
	PrescriptionAdapter prescriptionAdapter;
	ListView lv_prescriptions;

	private ImageView ivPatientHide;

	private ImageView ivPatientEdit = null;

	private LinearLayout ll_gender_detail;

	private LinearLayout ll_patient_addrs;

	/**
	 * Id of the patient on screen: read from the arguments, replaced by the edit screen's result,
	 * and passed to the save task, the history screen and the PDF screen.
	 */
	private long lPatientId;

	private ImageView iv_home_left_patient_detail_note;

	private LinearLayout patient_detail_frag;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (HomeActivity) activity;
		mCallbacks = (DoctorProfileFragment.OnsetFragmentListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment would not receive the action bar up button in
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Resets the pane to its empty state; this relies on mView and the hint view, which
		// onCreateView has already bound by the time onActivityCreated runs.
		onAllViewsRemoved();

		prescriptionsList = new ArrayList<Object>();
		prescriptionAdapter = new PrescriptionAdapter(mActivity);
		prescriptionAdapter.setPrescriptionsList(prescriptionsList);

		lv_prescriptions.setAdapter(prescriptionAdapter);

	}

	/**
	 * The object's keys, not its values, are used as detail row ids to copy into the current
	 * prescription.
	 */
	public void startCopyToCurrentTask(JSONObject ids) {
		new CopyToCurrentTask().execute(ids);

	}

	private class CopyToCurrentTask extends
			AsyncTask<JSONObject, String, ArrayList<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Object> doInBackground(JSONObject... params) {

			// Joins the keys with commas and puts no comma after the last one, e.g. keys 4 and 9
			// give "4,9" and the selection "_id IN  (4,9) ".
			StringBuilder readySelection = new StringBuilder();
			Iterator<String> iteratorKey = params[0].keys();
			String key = null;

			while (iteratorKey.hasNext()) {
				key = iteratorKey.next();
				if (iteratorKey.hasNext()) {
					readySelection.append(key + ",");
				} else {
					readySelection.append(key);
				}
			}
			String selection = "_id IN  (" + readySelection.toString()
					+ ") ";

			Cursor cursor = mActivity.getContentResolver().query(
					TabletContentProvider.PRESCRIPTION_DETAILS_CONTENT_URI,
					null, selection, null, null);

			// AppUtil turns the matched detail rows into item objects, which onPostExecute sorts
			// by type on the UI thread.
			return AppUtil.getPrescriptions(cursor);
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			// Assigned without a cast, so HomeActivity must implement
			// PatientDetailFragmentCallback.
			PatientDetailFragmentCallback patientDetailFragmentCallback = mActivity;

			// Each medicine, supply or test gets a format view and its id reported to the
			// activity; Note objects match a branch that does nothing, so no note view is added.
			for (int i = 0; i < result.size(); i++) {

				Object object = result.get(i);
				if (object instanceof Medicine) {
					addMedicine((Medicine) object);
					patientDetailFragmentCallback
							.onMedicineCopyToCurrent(((Medicine) object)
									.getId());
				} else if (object instanceof MedicalSupply) {
					addMedicalSupply((MedicalSupply) object);
					patientDetailFragmentCallback
							.onMedicineCopyToCurrent(((MedicalSupply) object)
									.getId());
				} else if (object instanceof Test) {
					addTest((Test) object);
					patientDetailFragmentCallback
							.onMedicineCopyToCurrent(((Test) object).getId());
				} else if (object instanceof Note) {

				}

			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		mView = inflater.inflate(R.layout.fragment_home_left_patient_detail,
				container, false);
		// Views are bound on every creation. The patient is loaded only on first creation, not
		// when state is being restored.
		initViews(mView);
		if (null == savedInstanceState) {

			Bundle bPatient = getArguments();
			if (bPatient != null) {
				// getLong yields 0 when the arguments carry no patient_id.
				lPatientId = bPatient.getLong("patient_id");

				getPatientDetail(String.valueOf(lPatientId));

			}

		}

		// Only when the activity has the add-patient view is the doctor-detail scroll view reset
		// to the top and the hand arrow given the select-medicine image.
		if (getActivity().findViewById(R.id.rl_add_new_patient) != null) {
			getActivity().findViewById(R.id.sv_home_left_doctor_detail)
					.scrollTo(0, 0);
			getActivity().findViewById(R.id.iv_hand_arrow).setBackgroundResource(
					R.drawable.select_medicine_from_list);

		}

		return mView;
	}

	/**
	 * Binds every view this fragment later touches, widens the touch areas of the small icons
	 * around their parents, and registers this fragment as the click listener for edit, hide,
	 * print and history.
	 */
	private void initViews(View view) {
		patient_detail_frag = (LinearLayout) view
				.findViewById(R.id.patient_detail_frag);
		ll_gender_detail = (LinearLayout) view
				.findViewById(R.id.ll_gender_detail);
		ll_patient_addrs = (LinearLayout) view
				.findViewById(R.id.ll_patient_addrs);

		tvPatientName = (TextView) view
				.findViewById(R.id.home_left_patient_detail_name);
		tvPatientGender = (TextView) view
				.findViewById(R.id.home_left_patient_detail_gender);
		tvPatientAge = (TextView) view
				.findViewById(R.id.home_left_patient_detail_age);
		tvPatientContact = (TextView) view
				.findViewById(R.id.home_left_patient_detail_phone);
		tvPatientEmail = (TextView) view
				.findViewById(R.id.home_left_patient_detail_email);
		tvPatientAddress = (TextView) view
				.findViewById(R.id.home_left_patient_detail_address);
		homeIcon = view
				.findViewById(R.id.home_left_patient_detail_address_icon);
		tvPatientNote = (TextView) view
				.findViewById(R.id.home_left_patient_detail_note);

		iv_home_left_patient_detail_note = (ImageView) view
				.findViewById(R.id.iv_home_left_patient_detail_note);


		ivPatientEdit = (ImageView) view
				.findViewById(R.id.home_left_patient_detail_edit);
		ivPatientHide = (ImageView) view
				.findViewById(R.id.home_left_patient_detail_hide);

		AppUtil.increaseTouchArea(
				((View) ivPatientHide.getParent()), ivPatientHide, 10, 10, 10,
				10);
		AppUtil.increaseTouchArea(
				((View) ivPatientEdit.getParent()), ivPatientEdit, 10, 10, 10,
				10);
		AppUtil.increaseTouchArea(
				((View) tvPatientNote
						.getParent()), tvPatientNote, 10, 10, 10, 10);

		// getDimension returns the size in pixels as a float, which the cast truncates to whole
		// pixels.
		int touchPadding = (int) mActivity.getResources().getDimension(R.dimen.v20dp);
		AppUtil.increaseTouchArea(((View) ivPatientEdit.getParent()),
				ivPatientEdit, touchPadding, touchPadding, touchPadding, touchPadding);

		ivGender = (ImageView) view.findViewById(R.id.iv_gender);

		dropMedHereView = view.findViewById(R.id.drop_med_here_view);

		lv_prescriptions = (ListView) view.findViewById(R.id.lv_prescripitons);

		ivPatientEdit.setOnClickListener(this);
		ivPatientHide.setOnClickListener(this);

		printPrescriptionBtn = (LinearLayout) view
				.findViewById(R.id.ll_print_prescription_btn);
		printPrescriptionBtn.setOnClickListener(this);

		view.findViewById(R.id.home_left_patient_detail_history)
				.setOnClickListener(this);

		// Turns on the up arrow whose clicks arrive as android.R.id.home.
		mActivity.getActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// The up arrow acts exactly like the back button.
			mActivity.onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getPatientDetail(String sPatientId) {
		// "-1" is the value onActivityResult produces when the edit result has no patient_id
		// extra; in that case a toast is shown and no query runs.
		if (!TextUtils.equals(sPatientId, "-1")) {

			new GetPatientDetailFromDb(mActivity)
					.execute(new String[] { sPatientId });

		} else {
			AppUtil.showToast(mActivity,
					getString(R.string.toast_contact_developer));
		}
	}

	/**
	 * Loads the single patient row while BaseAsyncTask shows the loading message; the detail
	 * layout stays invisible until the row arrives.
	 */
	private class GetPatientDetailFromDb
			extends BaseAsyncTask<String, Void, Cursor> {
		public GetPatientDetailFromDb(Activity mActivity) {
			super(mActivity);
			setProgressMessage(getString(R.string.loading));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			patient_detail_frag.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Cursor doInBackground(String... params) {
			// The id is passed as a selection argument and is not concatenated into the SQL.
			String selection = "_id = ?";
			return mActivity.getContentResolver().query(
					TabletContentProvider.PATIENT_CONTENT_URI, null, selection,
					new String[] { params[0] }, null);
		}

		@Override
		protected void onPostExecute(Cursor cPatient) {
			super.onPostExecute(cPatient);
			patient_detail_frag.setVisibility(View.VISIBLE);
			// The cursor is closed on both paths: setPatientDetail closes it after reading, and an
			// empty result is closed here.
			if (cPatient.getCount() > 0) {
				setPatientDetail(cPatient);
			} else {
				cPatient.close();
			}
		}
	}
	
	/**
	 * Reads the first row and fills each text view through AppUtil.setTextVisibleGone; the note
	 * icon and the address icon then follow whether their text is present.
	 */
	private void setPatientDetail(Cursor cPatient) {
		cPatient.moveToFirst();
		// Full name is "first last"; a null column shows as "null", because String.valueOf and
		// append both render null that way.
		AppUtil.setTextVisibleGone(
				tvPatientName,
				new StringBuilder(String.valueOf(cPatient.getString(cPatient
						.getColumnIndex("f_name"))))
						.append(" ")
						.append(cPatient.getString(cPatient
								.getColumnIndex("l_name")))
						.toString());
		// The line reads "<gender label>, <weight> " followed by the kgs string, e.g. weight 70
		// gives the gender label, a comma, then 70 and that unit.
		AppUtil.setTextVisibleGone(
				tvPatientGender,
				new StringBuilder(String.valueOf(Gender.MALE.getGender(cPatient
						.getString(cPatient
								.getColumnIndex("gender")))))
						.append(", ")
						.append(cPatient.getString(cPatient
								.getColumnIndex("weight")))
						.append(" ").append(getString(R.string.kgs)).toString());
		String sGender = cPatient.getString(cPatient
				.getColumnIndex("gender"));
		// The raw gender column is compared with the male value; any other value, null included,
		// shows the female icon.
		if (TextUtils.equals(Gender.MALE.getGender(), sGender)) {
			ivGender.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.male_dark));
		} else {
			ivGender.setImageDrawable(mActivity.getResources().getDrawable(
					R.drawable.female_dark));
		}
		Date dDob = AppUtil.getDate(cPatient.getString(cPatient
				.getColumnIndex("b_date")));
		// Age text is derived from the stored birth date by AppUtil.
		AppUtil.setTextVisibleGone(tvPatientAge,
				AppUtil.getYearMonthsDays(dDob));
		AppUtil.setTextVisibleGone(
				tvPatientContact,
				cPatient.getString(cPatient
						.getColumnIndex("contact_number")));
		AppUtil.setTextVisibleGone(
				tvPatientEmail,
				cPatient.getString(cPatient
						.getColumnIndex("email")));
		String addr = cPatient.getString(cPatient
				.getColumnIndex("address"));
		AppUtil.setTextVisibleGone(tvPatientAddress, addr);
		// TextUtils.isEmpty treats null and "" alike, so the home icon disappears for either.
		if (TextUtils.isEmpty(addr)) {
			homeIcon.setVisibility(View.GONE);
		} else {
			homeIcon.setVisibility(View.VISIBLE);
		}
		AppUtil.setTextVisibleGone(
				tvPatientNote,
				cPatient.getString(cPatient
						.getColumnIndex("add_note")));

		// setTextVisibleGone has just set the note view's visibility, and the note icon copies it.
		if (tvPatientNote.getVisibility() == View.VISIBLE) {
			iv_home_left_patient_detail_note.setVisibility(View.VISIBLE);
		} else {
			iv_home_left_patient_detail_note.setVisibility(View.GONE);
		}

		cPatient.close();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.home_left_patient_detail_edit:
			// Started from the fragment, so the result comes back to this fragment's
			// onActivityResult; the id is sent as an int, matching the getIntExtra read of the
			// returned id.
			Intent editPatientProfActivity = new Intent(mActivity,
					EditProfileActivity.class);
			editPatientProfActivity.putExtra("patient_id",
					(int) lPatientId);
			startActivityForResult(editPatientProfActivity, AppConstants.REQ_CODE_EDIT_PATIENT_ACTIVITY);
			break;
		case R.id.home_left_patient_detail_hide:
			// Gender and address rows always change together, and the icon swaps between show and
			// hide images to match.
			if (ll_gender_detail.getVisibility() == View.VISIBLE) {
				ivPatientHide.setImageDrawable(getResources().getDrawable(
						R.drawable.show_details));
				ll_gender_detail.setVisibility(View.GONE);
				ll_patient_addrs.setVisibility(View.GONE);

			} else {
				ivPatientHide.setImageDrawable(getResources().getDrawable(
						R.drawable.hide_details));

				ll_gender_detail.setVisibility(View.VISIBLE);
				ll_patient_addrs.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.ll_print_prescription_btn:
			// Validates every item, then saves if all pass.
			validateAllData();
			break;

		case R.id.home_left_patient_detail_history:
			Intent intent = new Intent(mActivity, PatientHistoryActivity.class);
			intent.putExtra("patinet_history_patient_name", tvPatientName.getText());
			intent.putExtra("patinet_history_patient_id", lPatientId);
			// This starts from the activity rather than the fragment, so the request code reaches
			// the activity's onActivityResult and not this fragment's.
			getActivity().startActivityForResult(intent, AppConstants.REQ_CODE_PATIENT_HISTORY_ACTIVITY);
			break;
		default:
			break;
		}
	}

	private void validateAllData() {
		LinearLayout linearLayout = getPrescriptionLayout();

		boolean validated = true;
		// Every child is validated, the note too when it is still there. The loop stops at the
		// first failing item, and an empty container counts as valid.
		for (int i = 0; i < linearLayout.getChildCount(); i++) {

			View v = linearLayout.getChildAt(i);
			validated = validateOntag(v.getTag());
			if (!validated) {
				break;
			}

		}

		// The save task takes no parameters; it reads the container's children itself.
		if (validated) {
			new SavePrescriptionTask(mActivity, lPatientId).execute();
		}

	}

	/**
	 * Only medicine and medical supply formats run validateData; test and note formats and any
	 * other tag leave the result true.
	 */
	private boolean validateOntag(Object tag) {
		boolean validated = true;

		if (tag instanceof MedicinePrescription) {
			MedicinePrescription medicinePrescription = (MedicinePrescription) tag;
			validated = medicinePrescription.validateData();
		}

		if (tag instanceof MedicalSupplyPrescription) {
			MedicalSupplyPrescription medicalSupplyPrescription = (MedicalSupplyPrescription) tag;
			validated = medicalSupplyPrescription.validateData();
		}

		if (tag instanceof TestPrescription) {
			TestPrescription prescription = (TestPrescription) tag;
		}

		if (tag instanceof NotePrescription) {
			NotePrescription prescription = (NotePrescription) tag;
		}

		return validated;
	}

	/**
	 * Gets the prescription container
	 * 
	 * @return The prescription container layout
	 */
	public LinearLayout getPrescriptionLayout() {

		// Looked up from mView on every call, so it returns null before onCreateView has run.
		return (LinearLayout) mView
				.findViewById(R.id.home_left_patient_precription_container);

	}

	/**
	 * Verifies whether any medicines are present in the prescription pane
	 * 
	 * @return Returns true if prescription is being created
	 */
	public boolean isPrescriptionCreated() {
		// The hint is hidden by onViewAdded and shown again by onAllViewsRemoved, so GONE means at
		// least one item has been added.
		return (dropMedHereView.getVisibility() == View.GONE);
	}

	private void addMedicine(Medicine medicine) {

		// onViewAdded runs before the format is built because, for the first item, it empties the
		// container; running it afterwards could remove the item just added.
		onViewAdded();
		new MedicinePrescription(mActivity, getPrescriptionLayout(),
				medicine, dropMedHereView, this);

	}

	private void addTest(Test test) {

		onViewAdded();
		new TestPrescription(mActivity, getPrescriptionLayout(), test,
				dropMedHereView, this);

	}

	private void addMedicalSupply(MedicalSupply medicalSupply) {

		onViewAdded();
		new MedicalSupplyPrescription(mActivity, getPrescriptionLayout(),
				medicalSupply, dropMedHereView, this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful edit result is handled here; history results go to the activity
		// because that screen is started from the activity.
		switch (requestCode) {
		case AppConstants.REQ_CODE_EDIT_PATIENT_ACTIVITY:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (data != null) {
					// A result without the extra yields -1, which getPatientDetail turns into a
					// toast instead of a query.
					lPatientId = data
							.getIntExtra("patient_id", -1);
					getPatientDetail(String.valueOf(lPatientId));
				} else {
					AppUtil.showToast(mActivity,
							getString(R.string.toast_contact_developer));

				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * If the dropped object is supplied it is added at once and the task only updates usage; if it
	 * is null the task loads it by id and adds it through publishProgress.
	 */
	public void onMedicineDrop(int id, int position, Object obMedicine) {
		MedicineDetailsTaskDto detailsTaskDTO = new MedicineDetailsTaskDto();
		detailsTaskDTO.setId(id);
		detailsTaskDTO.setPosition(position);
		detailsTaskDTO.setObMedicine(obMedicine);
		if (detailsTaskDTO.getObMedicine() != null) {
			addMedicineIntoPrescription(detailsTaskDTO.getObMedicine());
		}

		new GetMedicineDetailTask(mActivity).execute(detailsTaskDTO);
	}

	/**
	 * Loads a dropped item by id when needed, then records one more use of it in the medicine
	 * table.
	 */
	private class GetMedicineDetailTask extends
			BaseAsyncTask<MedicineDetailsTaskDto, Object, Object> {

		public GetMedicineDetailTask(Activity mActivity) {
			super(mActivity);
		}

		@Override
		protected Object doInBackground(MedicineDetailsTaskDto... params) {
			CustomLogs.printLog(TAG, "---------- get Medicine Task doInBg");
			Uri uri;
			Cursor cursor = null;
			MedicineDetailsTaskDto detailsTaskDto = params[0];

			if (detailsTaskDto.getObMedicine() == null) {

				// Row URI is the medicine URI plus "/" and the id, e.g. id 12 gives ".../12".
				uri = Uri
						.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/"
								+ detailsTaskDto.getId());
				String[] projection = { "brand_name",
						"_id",
						"brand_stuff",
						"mg",
						"unit",
						"frequency",
						"cat_name",
						"form",
						"directions",
						"other_notes" };
				cursor = mActivity.getContentResolver().query(uri, projection,
						null, null, null);
				cursor.moveToFirst();

				// The object is built from the row's category and the id is re-read from the row,
				// so later steps use the stored id.
				detailsTaskDto.setObMedicine(AppUtil
						.getMedicineObjectByType(cursor));
				detailsTaskDto.setId(cursor.getInt(cursor
						.getColumnIndex("_id")));

				// Views can only be changed on the UI thread, so the loaded item is handed to
				// onProgressUpdate rather than added here.
				publishProgress(detailsTaskDto.getObMedicine());
			}

			// below code to update the count of selected medicine
			uri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/"
					+ detailsTaskDto.getId());
			// The object must be a Prescription subclass; a prescribed count of 3 writes frequency
			// 4 together with the current last_used time.
			int count = ((Prescription) detailsTaskDto.getObMedicine())
					.getMedicinePrescribedCount() + 1;
			ContentValues values = new ContentValues();
			values.put("frequency", count);
			values.put("last_used",
					AppUtil.getyyyyMMddHHmmssSSS());
			long rowsUpdated = mActivity.getContentResolver().update(uri, values, null,
					null);

			if (rowsUpdated > 0) {
				CustomLogs.printLog(TAG, "Frequency Count is updated");
			} else {
				CustomLogs
						.printLog(TAG,
								"!!!!!!!!!!!!!!Frequency Count updation error!!!!!!!!!");
			}

			// The shared preference flag is set once an item reaches two uses, e.g. the second
			// drop of an item with count 1 gives 2.
			if (count >= 2) {
				TabletSharedPreferences sharedPreferences = TabletSharedPreferences
						.getInstance(mActivity);
				sharedPreferences.setMedicineUsed();
			}

			// A cursor exists only on the path that loaded the item.
			if (cursor != null)
				cursor.close();
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			Object result = values[0];
			// Runs on the UI thread, so the format view is added safely.
			addMedicineIntoPrescription(result);
		};

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			CustomLogs.printLog(TAG, "---------- get Medicine Task onPost");
		}
	}

	private void addMedicineIntoPrescription(Object result) {

		// Only medicines, medical supplies and tests get a view; other objects are ignored.
		if (result instanceof Medicine) {
			addMedicine((Medicine) result);
		} else if (result instanceof MedicalSupply) {
			addMedicalSupply((MedicalSupply) result);
		} else if (result instanceof Test) {
			addTest((Test) result);
		}

	}

	private void updateNote(Note note) {

		if (note != null) {

			// The note is expected to be the last child; with an empty container the index is -1,
			// getChildAt returns null and nothing changes.
			int noteViewIndex = getPrescriptionLayout().getChildCount() - 1;

			View noteView = getPrescriptionLayout()
					.getChildAt(noteViewIndex);
			if (noteView != null && noteView.getTag() instanceof NotePrescription) {
				NotePrescription notePrescription = (NotePrescription) noteView
						.getTag();
				notePrescription.setNote(note);
				notePrescription.refreshData();

			}
		}

	}

	/**
	 * Sets visibility of rx symbol to gone when single prescription is added to
	 * the ui.
	 */
	public void onViewAdded() {
		// Only the first item does anything here: the drop view is shown, the container is
		// cleared, the hint is hidden and the print button is enabled. Later items find the hint
		// already gone.
		if (dropMedHereView.getVisibility() == View.VISIBLE) {

			mView.findViewById(R.id.home_left_patient_precription_drop_view)
					.setVisibility(View.VISIBLE);

			getPrescriptionLayout().removeAllViews();
			dropMedHereView.setVisibility(View.GONE);

			printPrescriptionBtn.setSelected(true);
			printPrescriptionBtn.setClickable(true);

		}
	}

	/**
	 * Sets visibility of rx symbol to visible when all prescriptions are
	 * removed from the ui.
	 */
	@Override
	public void onAllViewsRemoved() {
		// Reverses onViewAdded, hiding the drop view and disabling print; it also shows the
		// activity's add-patient view, which must exist in the activity layout.
		dropMedHereView.setVisibility(View.VISIBLE);
		mView.findViewById(R.id.home_left_patient_precription_drop_view)
				.setVisibility(View.GONE);

		printPrescriptionBtn.setSelected(false);
		printPrescriptionBtn.setClickable(false);

		getActivity().findViewById(R.id.rl_add_new_patient).setVisibility(
				View.VISIBLE);

	}

	@Override
	public void onFormatRemoved(int medicine_id) {
		// Forwards a removed item's id to the host activity.
		OnPatientDetailFragmentCallback onPatientDetailFragmentCallback = mActivity;
		onPatientDetailFragmentCallback.onFormatRemoved(medicine_id);

	}

	/**
	 * Tells the host which item ids were copied into the current prescription; medicines, supplies
	 * and tests all use this one method.
	 */
	public interface PatientDetailFragmentCallback {

		public void onMedicineCopyToCurrent(int medicineId);
	}

	/**
	 * Carries a dropped item between onMedicineDrop and GetMedicineDetailTask; the task fills in
	 * the object and the id when it has to load them.
	 */
	public class MedicineDetailsTaskDto {
		int id, position;
		Object obMedicine;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public Object getObMedicine() {
			return obMedicine;
		}

		public void setObMedicine(Object obMedicine) {
			this.obMedicine = obMedicine;
		}
	}

	/**
	 * Writes the current prescription: one parent row, then one detail row per child of the
	 * container.
	 */
	private class SavePrescriptionTask
			extends BaseAsyncTask<PrescriptionHolder, String, Long> {

		Long patient_id;

		public SavePrescriptionTask(Activity mActivity, Long patient_id) {
			super(mActivity);
			setProgressMessage(mActivity.getString(R.string.loading));
			this.patient_id = patient_id;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Long doInBackground(PrescriptionHolder... params) {
			super.doInBackground(params);
			int priCount = getPrescriptionLayout().getChildCount();
			// AppUtil supplies the new prescription number, which is used as the parent row's _id.
			long parent_prescription_id = AppUtil
					.getPrescriptionNumber(getActivity());
			long inserted_row = insertIntoParentPrescriptionTable(parent_prescription_id);

			// Detail rows are written only when the parent insert returned a positive id.
			if (inserted_row > 0) {

				ContentValues cv[] = new ContentValues[priCount];
				StringBuilder medicineIds = new StringBuilder();

				// Walks the children from last to first and fills cv from the front, so with 3
				// children child 2 goes into cv[0] and child 0 into cv[2].
				for (int i = priCount - 1; i >= 0; i--) {
					ContentValues contentValues = new ContentValues();

					PrescriptionContainer prescriptionContainer = getPrescriptionContainer(getPrescriptionLayout()
							.getChildAt(i).getTag());

					// Children whose tag gives no container, such as an empty note, are skipped
					// and their slot in cv stays null.
					if (prescriptionContainer != null) {

						contentValues.put(
								"prescription_json",
								prescriptionContainer.getJson());
						contentValues
								.put("parent_prescription_id",
										parent_prescription_id);
						contentValues.put(
								"patient_id",
								patient_id);
						contentValues.put(
								"medicine_id",
								prescriptionContainer.getMedicineId());
						contentValues.put(
								"prescription_type",
								prescriptionContainer.getType());
						contentValues
								.put("created_at",
										prescriptionContainer.getDroppedTime());
						contentValues
								.put("updated_at",
										prescriptionContainer.getDroppedTime());

						cv[priCount - 1 - i] = contentValues;
						// Ids are joined with a trailing comma that is removed before the update,
						// e.g. "5,8," becomes "5,8"; note rows add 0 because the note branch never
						// sets an id.
						medicineIds.append(prescriptionContainer
								.getMedicineId() + ",");
					}

				}

				int id = getActivity()
						.getContentResolver()
						.bulkInsert(
								TabletContentProvider.PRESCRIPTION_DETAILS_CONTENT_URI,
								cv);
				// The parent id is returned on both paths; is_prescribed is updated only when
				// bulkInsert reports inserted rows.
				if (id > 0) {
					updatePrescribedValueOfMedicine(medicineIds.deleteCharAt(
							medicineIds.length() - 1).toString());
					return parent_prescription_id;
				}
				return parent_prescription_id;
			}

			// A parent id that is not positive is returned as is, and onPostExecute treats it as
			// failure.
			return inserted_row;
		}

		private void updatePrescribedValueOfMedicine(String medicineIds) {

			// Marks every listed item as prescribed with a single update.
			String selection = "_id IN (" + medicineIds
					+ ")";
			ContentValues medcv = new ContentValues();
			medcv.put("is_prescribed", 1);

			getActivity().getContentResolver().update(
					TabletContentProvider.MEDICINE_CONTENT_URI, medcv,
					selection, null);
		}

		/**
		 * Inserts the parent row with the given id and patient, then reads the row id back from
		 * the last segment of the returned URI.
		 */
		public long insertIntoParentPrescriptionTable(
				long parent_prescription_id) {

			ContentValues cv = new ContentValues();

			cv.put("_id", parent_prescription_id);
			cv.put("patient_id", patient_id);

			Uri prescriptionUri = getActivity()
					.getContentResolver()
					.insert(TabletContentProvider.PRESCRIPTION_CONTENT_URI, cv);
			return Long.valueOf(prescriptionUri.getLastPathSegment());
		}

		/**
		 * Holds the values of one detail row before they are copied into ContentValues.
		 */
		private class PrescriptionContainer {
			private String json;
			private int type;
			private int medicineId;
			private String droppedTime;

			public String getDroppedTime() {
				return droppedTime;
			}

			public void setDroppedTime(String droppedTime) {
				this.droppedTime = droppedTime;
			}

			public int getMedicineId() {
				return medicineId;
			}

			public void setMedicineId(int medicineId) {
				this.medicineId = medicineId;
			}

			public String getJson() {
				return json;
			}

			public void setJson(String json) {
				this.json = json;
			}

			public int getType() {
				return type;
			}

			public void setType(int type) {
				this.type = type;
			}

		}

		/**
		 * Serializes each format's toJSON result with Gson and tags it with its category constant
		 * and dropped time; tags of any other type, or a note whose toJSON is null, give null.
		 */
		private PrescriptionContainer getPrescriptionContainer(Object tag) {
			Gson gson = new Gson();

			PrescriptionContainer prescriptionContainer = new PrescriptionContainer();

			if (tag instanceof MedicinePrescription) {
				MedicinePrescription medicinePrescription = (MedicinePrescription) tag;
				String medicinePres = gson.toJson(medicinePrescription
						.toJSON());
				prescriptionContainer.setJson(medicinePres);
				prescriptionContainer.setType(AppConstants.MEDICINE_CAT_MEDICINE_INT);
				prescriptionContainer.setMedicineId(medicinePrescription
						.getMedicine().getId());
				prescriptionContainer.setDroppedTime(medicinePrescription
						.getDropped_time());

			} else if (tag instanceof MedicalSupplyPrescription) {
				MedicalSupplyPrescription medicalSupplyPrescription = (MedicalSupplyPrescription) tag;
				String json = gson.toJson(medicalSupplyPrescription.toJSON());
				prescriptionContainer.setJson(json);
				prescriptionContainer
						.setType(AppConstants.MEDICINE_CAT_MEDICAL_SUPPLY_INT);
				prescriptionContainer
						.setMedicineId(medicalSupplyPrescription.getMedicalSupply()
								.getId());
				prescriptionContainer.setDroppedTime(medicalSupplyPrescription
						.getDropped_time());
			} else if (tag instanceof TestPrescription) {
				TestPrescription testPrescription = (TestPrescription) tag;
				String json = gson.toJson(testPrescription.toJSON());
				prescriptionContainer.setJson(json);
				prescriptionContainer.setType(AppConstants.MEDICINE_CAT_TEST_INT);
				prescriptionContainer
						.setMedicineId(testPrescription.getTest().getId());
				prescriptionContainer.setDroppedTime(testPrescription
						.getDropped_time());
			} else if (tag instanceof NotePrescription) {
				NotePrescription notePrescription = (NotePrescription) tag;

				// A null Note means the note has nothing to save, so no row is produced for it.
				Note note = notePrescription.toJSON();
				if (note == null)
					prescriptionContainer = null;
				else {
					String json = gson.toJson(note);
					prescriptionContainer.setJson(json);
					prescriptionContainer.setType(AppConstants.MEDICINE_CAT_NOTE_INT);
					prescriptionContainer.setDroppedTime(notePrescription
							.getDropped_time());

				}
			} else {

				prescriptionContainer = null;
			}
			return prescriptionContainer;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

			// On success the host is told, the pane is cleared and reset to the hint, and the PDF
			// screen opens for this patient and prescription.
			if (result > 0) {
				AppUtil.showToast(mActivity,
						"Prescription saved succesfully");

				OnPatientDetailFragmentCallback onPatientDetailFragmentCallback = mActivity;
				onPatientDetailFragmentCallback.onPrescriptionSaved();
				getPrescriptionLayout().removeAllViews();
				onAllViewsRemoved();

				Intent pdfIntent = new Intent(mActivity,
						PDFGenerateActivity.class);
				// Both ids are passed as strings, built by concatenating them onto "".
				pdfIntent.putExtra("pdf_patient_id", ""
						+ lPatientId);
				pdfIntent.putExtra("pdf_prescription_id", "" + result);
				startActivity(pdfIntent);
			}

		}

	}

	/**
	 * Implemented by the host activity, which is told when an item is removed and when a
	 * prescription has been saved.
	 */
	public interface OnPatientDetailFragmentCallback {
		void onFormatRemoved(int medicine_id);

		void onPrescriptionSaved();

	}

}
