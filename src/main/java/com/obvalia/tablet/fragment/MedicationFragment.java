/*
 * Shows a form for one medicine record, either a new entry or an edit of an existing one, as
 * chosen by the edit_medicine argument. After the view is inflated, onActivityCreated binds the
 * fields and labels the two bottom buttons. In edit mode a background task loads the row named by
 * the host activity's medicine_id extra and fills the fields. Both buttons run isInputOk before
 * saveMedicationInDb builds ContentValues, which go to an insert or update task on the medicine
 * content URI. Those tasks report the outcome through the host activity's result and finish it,
 * and clicked_bt_id records which button started the save.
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

public class MedicationFragment extends Fragment implements View.OnClickListener,
		TextWatcher {

	/**
	 * Root of the inflated layout, set in onCreateView and read by initViews, so initViews must
	 * run after inflation.
	 */
	private View mView = null;

	private EditText etNdc = null, etBrandName = null, etBrandSuffix = null,
			etStrength1 = null, etStrength2 = null, etGenericName = null,
			etForm = null, etManufacturer = null, etContents = null,
			etPharmClasses = null;

	private LinearLayout llAddInCurrentPres = null, llSaveInMedicineList = null;

	private TextView tvSaveInDb = null, tvAddInCurrPres = null;
	private ImageView ivAddEditLeftBtn = null, ivAddEditRightBtn = null;

	/**
	 * Set once from the edit_medicine argument in setUpFragment. It decides the button labels,
	 * whether the left button saves or cancels, and whether a save inserts or updates.
	 */
	private boolean bEditMedicine = false;
	/**
	 * Row id taken from the host activity's intent in edit mode; stays -1 for a new medicine.
	 */
	private long lMedicineId = -1;
	/**
	 * Id of the last clicked button, kept so SaveMedicineTask can tell after the insert whether
	 * the new record should also be handed back for the current prescription.
	 */
	private int clicked_bt_id = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_add_medication, container,
				false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * The bundle must be non-null and should carry the edit_medicine flag, because setUpFragment
	 * calls getBoolean on the arguments.
	 */
	public static MedicationFragment newInstance(Bundle bundle) {
		MedicationFragment mMedicationFragment = new MedicationFragment();
		mMedicationFragment.setArguments(bundle);
		return mMedicationFragment;
	}

	private void initViews() {
		etNdc = (EditText) mView.findViewById(R.id.et_ndc);
		etBrandName = (EditText) mView.findViewById(R.id.et_brand_name);
		// Only the brand name is watched, since it is the one required field and it drives whether
		// the save button is clickable.
		etBrandName.addTextChangedListener(this);
		etBrandSuffix = (EditText) mView.findViewById(R.id.et_brand_suffix);
		etStrength1 = (EditText) mView.findViewById(R.id.et_strength_1);
		etStrength2 = (EditText) mView.findViewById(R.id.et_strength_2);
		etGenericName = (EditText) mView.findViewById(R.id.et_generic_name);
		etForm = (EditText) mView.findViewById(R.id.et_form);
		etManufacturer = (EditText) mView.findViewById(R.id.et_manufacturer);
		etContents = (EditText) mView.findViewById(R.id.et_contents);
		etPharmClasses = (EditText) mView.findViewById(R.id.et_pharm_classes);

		llAddInCurrentPres = (LinearLayout) mView
				.findViewById(R.id.ll_add_medication_to_curr_pres);
		llSaveInMedicineList = (LinearLayout) mView
				.findViewById(R.id.ll_save_to_db);

		tvAddInCurrPres = (TextView) mView.findViewById(R.id.tv_add_in_curr_pres);
		tvSaveInDb = (TextView) mView.findViewById(R.id.tv_save_in_db);
		ivAddEditLeftBtn = (ImageView) mView.findViewById(R.id.iv_add_edit_left_btn);
		ivAddEditRightBtn = (ImageView) mView.findViewById(R.id.iv_add_edit_right_btn);
		llSaveInMedicineList.setOnClickListener(this);
		llAddInCurrentPres.setOnClickListener(this);

		// Runs after every view is bound because it relabels the buttons and, in edit mode, starts
		// loading the record into the fields.
		setUpFragment();
		ifPhoneSetHintText();

	}
	
	
	/**
	 * On phones the field labels are supplied as hints; on other devices the fields keep what the
	 * layout defines.
	 */
	private void ifPhoneSetHintText() {
		if(AppUtil.checkIfPhone(getActivity())) {
			AppUtil.setHint(etNdc, R.string.ndc);
			AppUtil.setHint(etBrandName, R.string.brand_name);
			AppUtil.setHint(etBrandSuffix, R.string.brand_suffix);
			AppUtil.setHint(etStrength1, R.string.strength);
			AppUtil.setHint(etGenericName, R.string.generic_name);
			AppUtil.setHint(etForm , R.string.form);
			AppUtil.setHint(etManufacturer, R.string.manufacturer);
			AppUtil.setHint(etContents, R.string.contents);
			AppUtil.setHint(etPharmClasses, R.string.pharm_classes);
			AppUtil.setHint(etStrength2, R.string.unit);
		}
	}
	
	private void setUpFragment() {
		bEditMedicine = getArguments().getBoolean("edit_medicine");
		if(bEditMedicine) {
			// The id comes from the activity's intent rather than the fragment arguments. In edit
			// mode the left button becomes a cancel and the right one an update.
			lMedicineId = getActivity().getIntent().getLongExtra("medicine_id", -1);
			tvAddInCurrPres.setText(getString(R.string.cancel));
			ivAddEditLeftBtn.setImageDrawable(getResources().getDrawable(R.drawable.cancel));
			tvSaveInDb.setText(getString(R.string.update_info));
			ivAddEditRightBtn.setImageDrawable(getResources().getDrawable(R.drawable.done));
			// The load runs off the UI thread, so the fields stay empty until its onPostExecute
			// fills them.
			new GetMedicineInfoTask(getActivity()).execute(lMedicineId);
		} else{
			tvAddInCurrPres.setText(getString(R.string.add_in_current_pres));
			ivAddEditLeftBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus));
			tvSaveInDb.setText(getString(R.string.save_in_medicine_list));
			ivAddEditRightBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_save));
		}
	}
	
	/**
	 * Validates the form and marks offending fields with an error. Brand name is required, and
	 * strength and unit must both be present or both absent. A one-sided strength or unit returns
	 * false at once, before the list check. Example: strength 10;20 with unit mg;ml passes, while
	 * strength 10 with no unit sets an error on the unit field and stops.
	 */
	private boolean isInputOk() {
		boolean inputOk = true;
		if(TextUtils.isEmpty(etBrandName.getText().toString().trim())) {
			etBrandName.setError(getString(R.string.error_brand_name));
			inputOk &= false;
		} else {
			etBrandName.setError(null);
			if(!TextUtils.isEmpty(etStrength1.getText().toString().trim())) {
				if(TextUtils.isEmpty(etStrength2.getText().toString().trim())) {
					etStrength2.setError(getString(R.string.error_strength_unit));
					return (inputOk &= false);
				}
				etStrength2.setError(null);
			}
			
			if(!TextUtils.isEmpty(etStrength2.getText().toString().trim())) {
				if(TextUtils.isEmpty(etStrength1.getText().toString().trim())) {
					etStrength1.setError(getString(R.string.error_strength));
					return (inputOk &= false);
				}
				etStrength1.setError(null);
			}
			
			// Strengths and units are ';'-separated lists that must pair up
			String strength = etStrength1.getText().toString().trim();
			// Both fields empty still passes, because each splits to one empty piece. split drops
			// trailing empty pieces, so strength 10; gives one piece while unit mg;x gives two,
			// and the dialog is shown even though the countSubstring results agree.
			String unit = etStrength2.getText().toString().trim();
			if(AppUtil.countSubstring(";", strength) == AppUtil.countSubstring(";", unit)) {
					String[] strengthSplitted = strength.split(";");
					String[] unitSplitted = unit.split(";");
					if (strengthSplitted.length != unitSplitted.length) {
						showStrengthErrorDialog();
						inputOk &= false;
					}
			} else {
				showStrengthErrorDialog();
				inputOk &= false;
			}
			
		}
		return inputOk;
	}
	
	private void showStrengthErrorDialog() {
		AppUtil.showAlertDialog(getActivity(), getResources().getString(R.string.error), "The number of strengths and its units do not match", 
				getResources().getString(R.string.ok), "", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, null);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Rechecked on each keystroke in the brand name field.
		showHideSaveInList();

	}

	@Override
	public void onClick(View v) {
		// Stored before branching so SaveMedicineTask's callback can later tell which button began
		// the save.
		clicked_bt_id = v.getId();
		switch(v.getId()) {
		case R.id.ll_add_medication_to_curr_pres:
			// In add mode the left button saves and also returns the new id for the current
			// prescription. In edit mode it asks before leaving and returns RESULT_CANCELED on
			// Yes.
			if(!bEditMedicine) {
			if(isInputOk()) {
				AppUtil.hideKeyboard(getActivity(), etPharmClasses);
				saveMedicationInDb();
			}}
			else{
				AppUtil.showAlertDialog(getActivity(), "Exit", "Changes will not be saved. Are you sure you want to exit?", 
						"Yes", "No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendResultBack(Activity.RESULT_CANCELED, new Intent());
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}
			break;
			
		// Right button: an insert in add mode or an update in edit mode, chosen inside
		// saveMedicationInDb.
		case R.id.ll_save_to_db:
			if(isInputOk()) {
				AppUtil.hideKeyboard(getActivity(), etPharmClasses);
				saveMedicationInDb();
			}
			break;
		
		}
	}
	
	/**
	 * Clickable only while the brand name has non-blank text; the selected state is cleared in
	 * both cases.
	 */
	private void showHideSaveInList() {
		if (!TextUtils.isEmpty(etBrandName.getText().toString().trim())) {
				llSaveInMedicineList.setClickable(true);
				llSaveInMedicineList.setSelected(false);
				
		} else {
			llSaveInMedicineList.setClickable(false);
			llSaveInMedicineList.setSelected(false);
		}
	}

	/**
	 * These column names must match those read back in setMedicineDetails and
	 * loadMedicineInfoFromDb. cat_name and the newly_medicne flag are fixed for every record saved
	 * from this form.
	 */
	private void saveMedicationInDb() {
		ContentValues values = new ContentValues();
		values.put("product_ndc", etNdc.getText()
				.toString().trim());
		values.put("brand_name", etBrandName.getText()
				.toString().trim());
		values.put("brand_stuff", etBrandSuffix.getText()
				.toString().trim());
		values.put("mg", etStrength1.getText().toString()
				.trim());
		values.put("unit", etStrength2.getText().toString()
				.trim());
		values.put("generic_name", etGenericName.getText()
				.toString().trim());
		values.put("form", etForm.getText().toString()
				.trim());
		values.put("company", etManufacturer.getText()
				.toString().trim());
		values.put("content", etContents.getText()
				.toString().trim());
		values.put("pharm_class", etPharmClasses.getText()
				.toString().trim());
		values.put("cat_name", "medicine");
		values.put("newly_medicne", 1);

		if (!bEditMedicine) {
			new SaveMedicineTask(getActivity()).execute(values);
		} else {
			new UpdateMedicineTask(getActivity(), lMedicineId)
					.execute(values);
		}
	}

	private void setMedicineDetails(Cursor cursor) {
		// Reads only the first row and closes the cursor afterwards, so the caller must not use
		// the cursor again.
		cursor.moveToFirst();
		AppUtil.etSetText(etNdc, cursor.getString(cursor.getColumnIndex("product_ndc")));
		AppUtil.etSetText(etBrandName, cursor.getString(cursor.getColumnIndex("brand_name")));
		AppUtil.etSetText(etBrandSuffix, cursor.getString(cursor.getColumnIndex("brand_stuff")));
		AppUtil.etSetText(etStrength1, cursor.getString(cursor.getColumnIndex("mg")));
		AppUtil.etSetText(etStrength2, cursor.getString(cursor.getColumnIndex("unit")));
		AppUtil.etSetText(etGenericName, cursor.getString(cursor.getColumnIndex("generic_name")));
		AppUtil.etSetText(etForm, cursor.getString(cursor.getColumnIndex("form")));
		AppUtil.etSetText(etManufacturer, cursor.getString(cursor.getColumnIndex("company")));
		AppUtil.etSetText(etContents, cursor.getString(cursor.getColumnIndex("content")));
		AppUtil.etSetText(etPharmClasses, cursor.getString(cursor.getColumnIndex("pharm_class")));
		cursor.close();
	}

	private class GetMedicineInfoTask extends BaseAsyncTask<Long, Void, Cursor> {

		public GetMedicineInfoTask(Activity mActivity) {
			super(mActivity);
			setProgressMessage(getResources().getString(R.string.loading));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Cursor doInBackground(Long... params) {
			super.doInBackground(params);
			return loadMedicineInfoFromDb(params[0]);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			// An empty result means no row exists for the id. The cursor is closed here because
			// setMedicineDetails, which would close it, is not called.
			if(result.getCount() > 0) {
				setMedicineDetails(result);
			} else {
				AppUtil.showToast(getActivity(), getString(R.string.toast_contact_developer));
				result.close();
			}
		}

		private Cursor loadMedicineInfoFromDb(long lMedicineId) {

			String[] projection = {
					"_id",
					"cat_name",
					"newly_medicne",
					"product_ndc",
					"brand_name",
					"brand_stuff",
					"mg",
					"generic_name",
					"form",
					"company",
					"content",
					"unit",
					"pharm_class"};
			
			// The id is appended as the last path segment to address one row; UpdateMedicineTask
			// builds its URI the same way.
			Uri medicineUri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/" + lMedicineId);
			return getActivity().getContentResolver().query(medicineUri,
					projection, null, null, null);
		}
	}

	private class SaveMedicineTask extends BaseAsyncTask<ContentValues, Void, Long> {

		public SaveMedicineTask(Activity mActivity) {
			super(mActivity);
		}

		@Override
		protected Long doInBackground(ContentValues... params) {
			Uri medicineUri = getActivity().getContentResolver().insert(
					TabletContentProvider.MEDICINE_CONTENT_URI,
					params[0]);
			// The new row id is parsed from the last path segment of the URI the insert returns.
			return Long.valueOf(medicineUri.getLastPathSegment());
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// On success the activity finishes either way, and only the
			// add-in-current-prescription button attaches a result. Example: new id 42 sends
			// copy_to_current as {"42":42}, keyed by the id as text.
			if(result != -1) {
				AppUtil.showToast(getActivity(), getString(R.string.add_medicine_success));
				if(clicked_bt_id == R.id.ll_add_medication_to_curr_pres) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put(result+"", result);
						Intent intent = new Intent();
						intent.putExtra("copy_to_current", jsonObject.toString());
						getActivity().setResult(Activity.RESULT_OK, intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				getActivity().finish();
			} else {
				AppUtil.showToast(getActivity(), getString(R.string.toast_contact_developer));
			}
		}
	}
	
	private class UpdateMedicineTask extends BaseAsyncTask<ContentValues, Void, Boolean> {

		private long lMedicineId;
		
		public UpdateMedicineTask(Activity mActivity, long medicineId) {
			super(mActivity);
			this.lMedicineId = medicineId;
		}

		@Override
		protected Boolean doInBackground(ContentValues... params) {
			Uri updateMedicineUri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/" + lMedicineId);
			int rowsUpdated = getActivity().getContentResolver().update(
					updateMedicineUri,
					params[0],
					null,
					null);
			// Success means at least one row was changed for this id.
			return rowsUpdated > 0 ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result) {
				// Sets RESULT_OK and finishes the activity before the toast is shown.
				sendResultBack(Activity.RESULT_OK, new Intent());
				AppUtil.showToast(getActivity(), getString(R.string.mdicine_update_success));
			} else {
				AppUtil.showToast(getActivity(), getString(R.string.toast_contact_developer));
			}
		}
	}
	
	/**
	 * Sets the host activity's result and closes it. Both the confirmed cancel and a successful
	 * update leave edit mode through here.
	 */
	private void sendResultBack(int resultCode, Intent intent) {
		getActivity().setResult(resultCode, intent);
		getActivity().finish();
	}

	/**
	 * Returns true only when all ten fields are blank; any non-blank field makes it return false.
	 */
	public boolean onBackPress() {
		if (AppUtil.checkIfBlank(etNdc)
				&& AppUtil.checkIfBlank(etBrandName)
				&& AppUtil.checkIfBlank(etBrandSuffix)
				&& AppUtil.checkIfBlank(etStrength1)
				&& AppUtil.checkIfBlank(etStrength2)
				&& AppUtil.checkIfBlank(etGenericName)
				&& AppUtil.checkIfBlank(etForm)
				&& AppUtil.checkIfBlank(etManufacturer)
				&& AppUtil.checkIfBlank(etContents)
				&& AppUtil.checkIfBlank(etPharmClasses)) {
			return true;
		} else {
			return false;
		}
	}
}
