/*
 * Lets the user add a new medical-test entry to the medicine content provider, or edit an existing
 * one, using name, directions and notes fields. The "edit_medicine" argument picks the mode:
 * setUpFragment labels the buttons, and in edit mode it also fetches the row with
 * GetMedicineInfoTask and copies its columns into the fields. onClick validates the name and calls
 * saveMedicationInDb, which starts an insert or update task. The result reaches the host through
 * setResult and finish. The state shared across these async steps is bEditTest, lTestId and
 * clicked_bt_id.
 */
package com.obvalia.tablet.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles clicks on both action buttons and text changes in the name field.
 */
public class MedicalTestFragment extends Fragment implements View.OnClickListener,
		TextWatcher {

	private View mView = null;

	private EditText etName = null;
	private EditText etDirections = null;
	private EditText etOtherNotes = null;

	private LinearLayout llAddInCurrPres = null;
	private LinearLayout llSaveInDb = null;

	private TextView tvSaveInDb = null;
	private TextView tvAddInCurrPres = null;

	private ImageView ivAddEditLeftBtn = null;
	private ImageView ivAddEditRightBtn = null;

	/**
	 * Set once from the arguments; it picks the labels, the left button's behaviour, and insert
	 * versus update.
	 */
	private boolean bEditTest = false;
	/**
	 * Row id being edited; -1 in add mode, and also in edit mode if the host intent lacks
	 * "medicine_id".
	 */
	private long lTestId = -1;
	/**
	 * Last clicked button id, kept so SaveMedicineTask.onPostExecute can tell which button started
	 * the insert.
	 */
	private int clicked_bt_id = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/***********************************
	 * Basic content of the Fragment
	 ***********************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_add_test_info, container,
				false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews runs here, after onCreateView has stored mView, which every lookup in it uses.
		initViews();

	}
 
	private void initViews() {
		// ========================================================================
		// EditText
		etName = (EditText) mView.findViewById(R.id.et_test_name);
		// The watcher is attached to the name field alone, so edits to directions or notes do not
		// change button state.
		etName.addTextChangedListener(this);
		etDirections = (EditText) mView.findViewById(R.id.et_test_directions);
		etOtherNotes = (EditText) mView.findViewById(R.id.et_test_other_notes);

		// ========================================================================
		// LinearLayout

		llAddInCurrPres = (LinearLayout) mView
				.findViewById(R.id.ll_add_medication_to_curr_pres);
		llSaveInDb = (LinearLayout) mView.findViewById(R.id.ll_save_to_db);

		// ========================================================================
		// TextView

		tvAddInCurrPres = (TextView) mView
				.findViewById(R.id.tv_add_in_curr_pres);
		tvSaveInDb = (TextView) mView.findViewById(R.id.tv_save_in_db);

		// ========================================================================
		// ImageView

		ivAddEditLeftBtn = (ImageView) mView
				.findViewById(R.id.iv_add_edit_left_btn);
		ivAddEditRightBtn = (ImageView) mView
				.findViewById(R.id.iv_add_edit_right_btn);

		// ========================================================================
		// ClickListener

		llAddInCurrPres.setOnClickListener(this);
		// Both buttons dispatch to this fragment's onClick, which switches on the view id.
		llSaveInDb.setOnClickListener(this);

		// ==========================================================================
		// Setting Up Fragment and Setting Hint

		setUpFragment();
		// Called after setUpFragment; hints change only when AppUtil reports a phone.
		ifPhoneSetHint();

	}

	/**
	 * Setting Up The fragment According to the medicine is a new one or to be
	 * edited
	 */
	private void setUpFragment() {

		// A missing key reads as false, i.e. add mode; getArguments must not be null, so the
		// fragment is expected to come from newInstance with a bundle.
		bEditTest = getArguments().getBoolean("edit_medicine");

		if (bEditTest) {

			// ===================================================================
			// If edit get the test id from the intent

			lTestId = getActivity().getIntent().getLongExtra(
					"medicine_id", -1);

			// ===================================================================
			// Set up texts

			tvAddInCurrPres.setText(getString(R.string.cancel));
			// Edit mode turns the left button into cancel, handled in onClick by a confirm dialog.
			ivAddEditLeftBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.cancel));

			tvSaveInDb.setText(getString(R.string.update_info));
			// The right button becomes "done"; the field texts are filled only after
			// GetMedicineInfoTask completes.
			ivAddEditRightBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.done));

			// ===================================================================
			// Now Calling Info Task Then the set the text view

			new GetMedicineInfoTask(getActivity())
					.execute(new Long[] { lTestId });

		} else {

			// ===================================================================
			// Set up texts

			tvAddInCurrPres.setText(getString(R.string.add_in_current_pres));
			// Add mode: left button saves and returns the new id for the current prescription,
			// right button just saves.
			ivAddEditLeftBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_plus));

			tvSaveInDb.setText(getString(R.string.save_in_medicine_list));
			ivAddEditRightBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_save));

		}
	}

	private void ifPhoneSetHint() {

		if (AppUtil.checkIfPhone(getActivity())) {

			AppUtil.setHint(etName, R.string.supply_name);
			AppUtil.setHint(etDirections, R.string.supply_direction);
			AppUtil.setHint(etOtherNotes, R.string.supply_other_notes);

		}

	}

	// ==========================================================================
	// Creating New Instance of the Fragments

	public static MedicalTestFragment newInstance(Bundle bundle) {
		// Stores the bundle as arguments for setUpFragment to read.
		MedicalTestFragment fragment = new MedicalTestFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	// ==========================================================================
	// Input text validation
	private boolean isInputOk() {

		// Only the name is mandatory; trimming makes a whitespace-only name fail, and the error on
		// the field is set or cleared to match.
		boolean ok = true;

		if (TextUtils.isEmpty(etName.getText().toString().trim())) {
			ok = false;
			etName.setError(getString(R.string.error_test_name));
		} else {
			etName.setError(null);

		}

		return ok;
	}

	// ==========================================================================
	// ClickListener for the action buttons

	@Override
	public void onClick(View v) {

		// Saved before the switch because SaveMedicineTask reads it when its insert returns.
		clicked_bt_id = v.getId();

		switch (v.getId()) {
		case R.id.ll_add_medication_to_curr_pres:

			// Add mode: validates and saves like the right button; clicked_bt_id then makes the
			// result carry "copy_to_current".
			if (!bEditTest) {

				if (isInputOk()) {
					AppUtil.hideKeyboard(getActivity(), etOtherNotes);
					saveMedicationInDb();
				}

			} else {

				// Edit mode: "Yes" returns RESULT_CANCELED with an empty intent and finishes, and
				// "No" keeps editing.
				AppUtil.showAlertDialog(getActivity(), "Exit",
						"Changes will not be saved. Are you sure you want to exit?",
						"Yes", "No",

						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								sendResultBack(Activity.RESULT_CANCELED,
										new Intent());

							}
						},

						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// Do Nothing

							}
						});

			}

			break;

		case R.id.ll_save_to_db:
			// Right button in both modes; saveMedicationInDb chooses insert or update from
			// bEditTest.
			if (isInputOk()) {
				AppUtil.hideKeyboard(getActivity(), etOtherNotes);
				saveMedicationInDb();
			}
			break;
		default:
			break;
		}
	}

	// ==========================================================================
	// Showing a save in data base button
	private void showHideSaveInDbBtn() {

		// Clickable while the trimmed name is non-empty; selected is false either way.
		if (!TextUtils.isEmpty(etName.getText().toString().trim())) {
			llSaveInDb.setClickable(true);
			llSaveInDb.setSelected(false);
		} else {
			llSaveInDb.setClickable(false);
			llSaveInDb.setSelected(false);
		}

	}

	// ==========================================================================
	// Save info in the Data Base.
	private void saveMedicationInDb() {

		// =======================================================================
		// Content Value for inserting information in the data base

		ContentValues values = new ContentValues();

		// Insert and update both send all five columns, so updating also rewrites cat_name and
		// newly_medicne.
		values.put("brand_name",
				etName.getText().toString().trim());

		values.put("directions",
				etDirections.getText().toString().trim());

		values.put("other_notes",
				etOtherNotes.getText().toString().trim());

		// Category tag that marks the row as a test.
		values.put("cat_name",
				"test");

		values.put("newly_medicne",
				1);

		// =======================================================================
		// Now we check if it is being saved or edited information of the
		// medicine

		if (!bEditTest) {
			// Insert when adding, update of row lTestId when editing.
			new SaveMedicineTask(getActivity()).execute(values);
		} else {
			new UpdateMedicineTask(getActivity(), lTestId).execute(values);
		}

	}

	// ==========================================================================
	// Updating Medicine
	private class UpdateMedicineTask extends
			BaseAsyncTask<ContentValues, Void, Boolean> {
		/**
		 * Id captured at construction and appended to the content URI.
		 */
		private long lTestId;

		public UpdateMedicineTask(Activity mActivity, long lTestId) {
			super(mActivity);
			this.lTestId = lTestId;
		}

		@Override
		protected Boolean doInBackground(ContentValues... params) {

			// Addresses one row by path, e.g. id 7 gives MEDICINE_CONTENT_URI + "/7", with no
			// selection.
			Uri updateMedicineUri = Uri
					.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/"
							+ lTestId);

			int rowsUpdated = getActivity().getContentResolver().update(
					updateMedicineUri, params[0], null, null);

			// True when the provider reports one or more rows changed.
			return rowsUpdated > 0 ? true : false;

		}

		@Override
		protected void onPostExecute(Boolean bMedicineUpdate) {
			super.onPostExecute(bMedicineUpdate);

			// Success finishes the host with RESULT_OK and an empty intent; failure shows a toast
			// and keeps the screen open.
			if (bMedicineUpdate) {

				// ===============================================================
				// Successful OK.. Send OK back

				sendResultBack(Activity.RESULT_OK, new Intent());

				AppUtil.showToast(getActivity(),
						getString(R.string.supply_update_success));
			} else {
				AppUtil.showToast(getActivity(), getString(R.string.toast_contact_developer));
			}

		}

	}

	// ===========================================================================
	// save to data base task

	private class SaveMedicineTask extends
			BaseAsyncTask<ContentValues, Void, Long> {

		public SaveMedicineTask(Activity mActivity) {
			super(mActivity);

		}

		@Override
		protected Long doInBackground(ContentValues... params) {

			// The inserted row's URI ends with its id; e.g. ".../23" parses to 23.
			Uri medicineUri = getActivity().getContentResolver().insert(
					TabletContentProvider.MEDICINE_CONTENT_URI, params[0]);

			return Long.valueOf(medicineUri.getLastPathSegment());
		}

		@Override
		protected void onPostExecute(Long lMedicineId) {
			super.onPostExecute(lMedicineId);

			// =====================================================================
			// After Inserting Information In Data Base
			// First We Will Check Whether The Test Was Inserted

			if (lMedicineId != -1) {

				AppUtil.showToast(getActivity(),
						getString(R.string.add_medicine_success));

				// Only for the left button: id 23 becomes the JSON {"23":23} under
				// "copy_to_current", with RESULT_OK; the right button sets no result here.
				if (clicked_bt_id == R.id.ll_add_medication_to_curr_pres) {

					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("" + lMedicineId, lMedicineId);
						Intent intent = new Intent();
						intent.putExtra(
								"copy_to_current",
								jsonObject.toString());
						getActivity().setResult(Activity.RESULT_OK, intent);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Finishes after any successful insert, whichever button was pressed.
				getActivity().finish();

			} else {
				// Taken when the parsed id is -1.
				AppUtil.showToast(getActivity(), getString(R.string.toast_contact_developer));
			}

		}
	}

	// ==========================================================================
	// TextWatch Implementation

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Runs on every change to the name text.
		showHideSaveInDbBtn();
	}

	// ===========================================================================
	// fetching Medicine to be edited

	private class GetMedicineInfoTask extends
			BaseAsyncTask<Long, Void, Cursor> {

		public GetMedicineInfoTask(Activity mActivity) {
			super(mActivity);
			// Message passed to BaseAsyncTask before execute.
			setProgressMessage(getResources().getString(R.string.loading));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Cursor doInBackground(Long... params) {
			super.doInBackground(params);

			// params[0] is lTestId from setUpFragment.
			return loadMedicineInfoFromDb(params[0]);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);

			// The cursor is closed here when empty, or inside setMedicineDetails when it has a
			// row, so each path closes it exactly once.
			if (cursor.getCount() > 0) {

				setMedicineDetails(cursor);

			} else {
				AppUtil.showToast(getActivity(), getString(R.string.toast_contact_developer));
				cursor.close();
			}
		}

		// =======================================================================
		// Loading medicine info from data base

		private Cursor loadMedicineInfoFromDb(long lMedicineId) {

			// Must list each column that setMedicineDetails looks up by name, or getColumnIndex
			// gives -1.
			String[] projection = { "_id",
					"cat_name",
					"newly_medicne",
					"brand_name",
					"directions",
					"other_notes" };

			// Per-row URI in the same form as the update, e.g. ".../7".
			Uri medicineUri = Uri
					.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/"
							+ lMedicineId);

			return getActivity().getContentResolver().query(
					medicineUri, projection, null, null, null);
		}

	}

	// ==========================================================================
	// Set up the medicine information

	private void setMedicineDetails(Cursor cursor) {
		// Reads the first row only, since the query names a single id.
		cursor.moveToFirst();

		AppUtil.etSetText(
				etName,
				cursor.getString(cursor
						.getColumnIndex("brand_name")));

		AppUtil.etSetText(
				etDirections,
				cursor.getString(cursor
						.getColumnIndex("directions")));

		AppUtil.etSetText(
				etOtherNotes,
				cursor.getString(cursor
						.getColumnIndex("other_notes")));

		cursor.close();

	}

	/**
	 * setResult must come before finish for the caller to receive the code.
	 */
	private void sendResultBack(int resultCode, Intent intent) {

		getActivity().setResult(resultCode, intent);

		getActivity().finish();
	}

	public boolean onBackPress() {

		// True only if all three fields pass checkIfBlank; evaluation stops at the first field
		// that fails.
		return AppUtil.checkIfBlank(etName)
				&& AppUtil.checkIfBlank(etDirections)
				&& AppUtil.checkIfBlank(etOtherNotes);

	}
}
