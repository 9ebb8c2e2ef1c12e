/*
 * Lets the user add a new medical-supply entry to the medicine content provider, or edit an
 * existing one, from three text fields. setUpFragment reads the "edit_medicine" argument and sets
 * button labels and icons to match; in edit mode it also starts GetMedicineInfoTask, whose cursor
 * fills the fields. The two buttons both route through onClick, which validates the name and calls
 * saveMedicationInDb to run an insert or update task in the background. The outcome goes back to
 * the host activity through setResult and finish. clicked_bt_id and bEditSupply are fragment state
 * that these tasks read after the background work ends.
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
 * Serves as the click listener for both action buttons and as the text watcher for the name field
 * only.
 */
public class MedicalSupplyFragment extends Fragment implements View.OnClickListener,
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
	 * Mode flag taken from the arguments; it decides the button labels, what the left button does,
	 * and whether a save inserts or updates.
	 */
	private boolean bEditSupply = false;
	/**
	 * Row id of the supply being edited; stays -1 in add mode, and is -1 in edit mode when the
	 * host intent has no "medicine_id" extra.
	 */
	private long lSupplyId = -1;
	/**
	 * Id of the last clicked button, read later by SaveMedicineTask.onPostExecute once the insert
	 * has finished on its background thread.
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
		mView = inflater.inflate(R.layout.fragment_add_medical_supply,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews runs here, after onCreateView has stored mView, because every lookup in it
		// goes through mView.
		initViews();

	}

	private void initViews() {
		// ========================================================================
		// EditText
		etName = (EditText) mView.findViewById(R.id.et_supply_name);
		// Only the name field is watched, so only its edits re-run showHideSaveInDbBtn.
		etName.addTextChangedListener(this);
		etDirections = (EditText) mView.findViewById(R.id.et_supply_directions);
		etOtherNotes = (EditText) mView
				.findViewById(R.id.et_supply_other_notes);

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
		// Both buttons share this fragment's onClick, which branches on the view id.
		llSaveInDb.setOnClickListener(this);

		// ==========================================================================
		// Setting Up Fragment and Setting Hint

		setUpFragment();
		// Runs after setUpFragment; hints are set only when AppUtil reports a phone.
		ifPhoneSetHint();

	}

	/**
	 * Setting Up The fragment According to the medicine is a new one or to be
	 * edited
	 */
	private void setUpFragment() {

		// getBoolean yields false when the key is absent, so a bundle without the flag means add
		// mode; the bundle itself must exist, as it is read here without a check.
		bEditSupply = getArguments().getBoolean("edit_medicine");

		if (bEditSupply) {

			// ===================================================================
			// If edit get the supply_id from the intent

			lSupplyId = getActivity().getIntent().getLongExtra(
					"medicine_id", -1);

			// ===================================================================
			// Set up texts

			tvAddInCurrPres.setText(getString(R.string.cancel));
			// In edit mode the left button becomes a cancel button, which onClick turns into a
			// discard-changes dialog.
			ivAddEditLeftBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.cancel));

			// The right button becomes an update button; the field texts arrive later, when
			// GetMedicineInfoTask finishes.
			tvSaveInDb.setText(getString(R.string.update_info));
			ivAddEditRightBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.done));

			// ===================================================================
			// Now Calling Supply Task Then the set the text view

			new GetMedicineInfoTask(getActivity())
					.execute(new Long[] { lSupplyId });

		} else {

			// ===================================================================
			// Set up texts

			tvAddInCurrPres.setText(getString(R.string.add_in_current_pres));
			// In add mode the left button saves and also hands the new row to the current
			// prescription, while the right button only saves to the list.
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

	public static MedicalSupplyFragment newInstance(Bundle bundle) {
		// The bundle becomes the arguments that setUpFragment reads "edit_medicine" from.
		MedicalSupplyFragment fragment = new MedicalSupplyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	// ==========================================================================
	// Input text validation
	private boolean isInputOk() {

		// Only the name is required; the text is trimmed first, so "   " fails, and the field
		// error is set on failure and cleared on success.
		boolean ok = true;

		if (TextUtils.isEmpty(etName.getText().toString().trim())) {
			ok = false;
			etName.setError(getString(R.string.error_supply_name));
		} else {
			etName.setError(null);

		}

		return ok;
	}

	// ==========================================================================
	// ClickListener for the action buttons

	@Override
	public void onClick(View v) {

		// Recorded before branching, because SaveMedicineTask decides whether to return
		// "copy_to_current" from this value after the async insert.
		clicked_bt_id = v.getId();

		switch (v.getId()) {
		case R.id.ll_add_medication_to_curr_pres:

			// Add mode: same validation and save as the right button; only the recorded id makes
			// the result differ.
			if (!bEditSupply) {

				if (isInputOk()) {
					AppUtil.hideKeyboard(getActivity(), etOtherNotes);
					saveMedicationInDb();
				}

			} else {

				// Edit mode: "Yes" finishes with RESULT_CANCELED and an empty intent, and "No"
				// leaves the screen as it is.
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
			// bEditSupply.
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

		// Clickable only while the trimmed name is non-empty; selection is reset to false in both
		// branches.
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

		// The same five columns go to both insert and update, so an update also rewrites cat_name
		// and newly_medicne on the row.
		values.put("brand_name",
				etName.getText().toString().trim());

		values.put("directions",
				etDirections.getText().toString().trim());

		values.put("other_notes",
				etOtherNotes.getText().toString().trim());

		// Category tag stored with the row and read back in GetMedicineInfoTask's projection.
		values.put("cat_name",
				"medicalsupply");

		values.put("newly_medicne",
				1);

		// =======================================================================
		// Now we check if it is being saved or edited information of the
		// medicine

		if (!bEditSupply) {
			// Add mode inserts a new row; edit mode updates the row with id lSupplyId.
			new SaveMedicineTask(getActivity()).execute(values);
		} else {
			new UpdateMedicineTask(getActivity(), lSupplyId).execute(values);
		}

	}

	// ==========================================================================
	// Updating Medicine
	private class UpdateMedicineTask extends
			BaseAsyncTask<ContentValues, Void, Boolean> {
		/**
		 * Id captured when the task is built and used to form the row URI.
		 */
		private long lSupplyId;

		public UpdateMedicineTask(Activity mActivity, long lSupplyId) {
			super(mActivity);
			this.lSupplyId = lSupplyId;
		}

		@Override
		protected Boolean doInBackground(ContentValues... params) {

			// Targets a single row by path, e.g. id 42 gives MEDICINE_CONTENT_URI + "/42";
			// selection and its arguments are null, so the row is chosen by the path.
			Uri updateMedicineUri = Uri
					.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/"
							+ lSupplyId);

			int rowsUpdated = getActivity().getContentResolver().update(
					updateMedicineUri, params[0], null, null);

			// Counts as success when at least one row changed.
			return rowsUpdated > 0 ? true : false;

		}

		@Override
		protected void onPostExecute(Boolean bMedicineUpdate) {
			super.onPostExecute(bMedicineUpdate);

			// On success the host gets RESULT_OK with an empty intent and is finished; on failure
			// the screen stays open with a toast.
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

			// The provider returns the new row's URI, and its last path segment is parsed as the
			// id, e.g. ".../17" gives 17.
			Uri medicineUri = getActivity().getContentResolver().insert(
					TabletContentProvider.MEDICINE_CONTENT_URI, params[0]);

			return Long.valueOf(medicineUri.getLastPathSegment());
		}

		@Override
		protected void onPostExecute(Long lMedicineId) {
			super.onPostExecute(lMedicineId);

			// =====================================================================
			// After Inserting Information In Data Base
			// First We Will Check Whether The Medicine Was Inserted

			if (lMedicineId != -1) {

				AppUtil.showToast(getActivity(),
						getString(R.string.add_medicine_success));

				// Only the left button adds a payload: for id 17 the extra "copy_to_current" holds
				// {"17":17} with RESULT_OK; the right button sets no result here.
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

				// Reached after a successful insert whichever button was used.
				getActivity().finish();

			} else {
				// Taken when the parsed id equals -1.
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

		// Each change to the name text re-evaluates whether the save button is clickable.
		showHideSaveInDbBtn();
	}

	// ===========================================================================
	// fetching Medicine to be edited

	private class GetMedicineInfoTask extends
			BaseAsyncTask<Long, Void, Cursor> {

		public GetMedicineInfoTask(Activity mActivity) {
			super(mActivity);
			// Loading text handed to BaseAsyncTask before execute.
			setProgressMessage(getResources().getString(R.string.loading));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Cursor doInBackground(Long... params) {
			super.doInBackground(params);

			// params[0] is lSupplyId, as passed from setUpFragment.
			return loadMedicineInfoFromDb(params[0]);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);

			// An empty cursor is closed here; a non-empty one is closed in setMedicineDetails, so
			// each path closes it exactly once.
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

			// Must include every column that setMedicineDetails reads by name, since
			// getColumnIndex returns -1 for a column not in the projection.
			String[] projection = { "_id",
					"cat_name",
					"newly_medicne",
					"brand_name",
					"directions",
					"other_notes" };

			// Same per-row URI form as the update, e.g. id 42 gives ".../42".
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
		// The query targets one id, so only the first row is read.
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
	 * Sets the result before finishing so the caller receives this code and intent.
	 */
	private void sendResultBack(int resultCode, Intent intent) {

		getActivity().setResult(resultCode, intent);

		getActivity().finish();
	}

	/**
	 * Returns true only when checkIfBlank holds for all three fields; && stops at the first field
	 * that fails, e.g. a name "Gauze" makes it false without checking the rest.
	 */
	public boolean onBackPress() {

		return AppUtil.checkIfBlank(etName)
				&& AppUtil.checkIfBlank(etDirections)
				&& AppUtil.checkIfBlank(etOtherNotes);

	}
}
