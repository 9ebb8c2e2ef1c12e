/*
 * Edits an existing patient record or creates a new one; an intent extra "patient_id" of -1 means
 * new. initViews wires the views, starts an async load of the record and adjusts the save label
 * and exit message for a new patient. Saving first runs isInputOk, then builds ContentValues and
 * hands them to an async task. That task updates the row by its id URI or inserts a new row, then
 * returns RESULT_OK with the id and gender. The birth date comes from a date picker: the view text
 * and its tag both hold a "dd MMM yyyy" string, and the tag is the value saved. Cancel and back
 * prompt with msg unless every text field is blank.
 */
package com.obvalia.prescription;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseAsyncTask;
import com.obvalia.prescription.util.BaseFragmentActivity;
import com.obvalia.prescription.util.Gender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EditProfileActivity extends BaseFragmentActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener{
	
	/**
	 * Set by updatePatientToDb and read later in onPostExecute, so it must be assigned before the
	 * update task finishes.
	 */
	private String gender;
	private EditText etFirstName = null;
	private EditText etLastName = null;
	private EditText etWeight = null;
	private EditText etEmail = null;
	private EditText etContactNumber = null;
	private EditText etAddress = null;
	private EditText etNote = null;
	private TextView tvBirthDate = null;
	private RadioButton rbMale = null;
	private RadioButton rbFemale = null;
	private LinearLayout llSelectBirthDate = null;
	private TextView tvAge = null;
	/**
	 * Exit-confirmation text chosen in initViewsForNewPatient and shown by the cancel and back
	 * dialogs.
	 */
	private String msg = null;
	
	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_patient_edit);
		initViews();
	}
	
	private void initViews() {
		etFirstName = (EditText)findViewById(R.id.tv_home_left_patient_fname);
		etLastName = (EditText)findViewById(R.id.et_home_left_patient_lname);
		etWeight = (EditText)findViewById(R.id.et_home_left_patient_weight);
		etContactNumber = (EditText)findViewById(R.id.et_home_left_patient_contact);
		etEmail = (EditText)findViewById(R.id.et_home_left_patient_email);
		etAddress = (EditText)findViewById(R.id.et_home_left_patient_address);
		etNote = (EditText)findViewById(R.id.et_home_left_patient_add_note);
		tvBirthDate = (TextView)findViewById(R.id.tv_home_left_birth_date);
		rbMale = (RadioButton)findViewById(R.id.rb_home_left_patient_male);
		rbFemale = (RadioButton)findViewById(R.id.rb_home_left_patient_female);
		llSelectBirthDate = (LinearLayout)findViewById(R.id.ll_home_left_select_birth);
		tvAge = (TextView)findViewById(R.id.tv_home_left_patient_age);
		llSelectBirthDate.setOnClickListener(this);
		findViewById(R.id.ll_edit_patient_cancel).setOnClickListener(this);
		findViewById(R.id.ll_edit_patient_update_profile).setOnClickListener(this);
		int iPatientId = getIntent().getIntExtra("patient_id", -1);
		// The load runs for a new patient too, with the id "-1". The form is filled only if the
		// query returns rows.
		getPatientDetail(String.valueOf(iPatientId));
		initViewsForNewPatient();
		ifPhoneSetHintText();
	}
	
	private void ifPhoneSetHintText() {
		if (AppUtil.checkIfPhone(this)) {
			AppUtil.setHint(etFirstName, R.string.home_left_patient_fname);
			AppUtil.setHint(etLastName, R.string.home_left_patient_lname);
			AppUtil.setHint(etWeight, R.string.home_left_patient_weight_label);
			AppUtil.setHint(etContactNumber, R.string.home_left_patient_contact);
			AppUtil.setHint(etEmail, R.string.home_left_patient_email);
			AppUtil.setHint(etAddress, R.string.home_left_patient_address);
			AppUtil.setHint(etNote, R.string.home_left_patient_add_note_hint);
		}
	}
	
	private void initViewsForNewPatient() {
		int iPatientId = getIntent().getIntExtra("patient_id", -1);
		// -1 is the default when no "patient_id" extra was passed, which marks this screen as
		// creating a patient.
		if(iPatientId == -1) {
			ImageView ivUpdatePatient = (ImageView)findViewById(R.id.iv_edit_patient_update);
			ivUpdatePatient.setImageResource(R.drawable.ic_plus);
			TextView tvUpdatePatient = (TextView)findViewById(R.id.tv_edit_patient_update);
			tvUpdatePatient.setText(getString(R.string.save));
			msg = "New patient will not be saved. Are you sure you want to exit?";
		} else {
			msg = "Changes will not be saved. Are you sure you want to exit?";
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_edit_patient_cancel:
			// Birth date and gender are not part of this check, so a form where only a date was
			// picked still counts as blank and closes without a prompt.
			if (AppUtil.checkIfBlank(etFirstName) && AppUtil.checkIfBlank(etLastName) && AppUtil.checkIfBlank(etWeight) && AppUtil.checkIfBlank(etContactNumber) && AppUtil.checkIfBlank(etEmail) && AppUtil.checkIfBlank(etAddress) && AppUtil.checkIfBlank(etNote) ) {
				sendResultBack(RESULT_CANCELED, new Intent());
			} else {
				AppUtil.showAlertDialog(EditProfileActivity.this, "Alert", msg, getString(R.string.yes_bt), getString(R.string.no_bt), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendResultBack(RESULT_CANCELED, new Intent());
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			}
			break;
			
		case R.id.ll_edit_patient_update_profile:
			 if (isInputOk()) {
				 int iPatientId = getIntent().getIntExtra("patient_id", -1);
				 // The same intent id picks the path later: a positive id updates that row, and
				 // anything else inserts.
				 updatePatientToDb(String.valueOf(iPatientId));
			 }
			break;
			
		case R.id.ll_home_left_select_birth: 
			showDatePickerDialog();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Required fields are checked in nested order: first name, last name, weight, then birth date.
	 * The first failure skips all later checks, so only one error shows at a time. For example, a
	 * blank first name marks only that field. Optional fields (contact, email, address, note) are
	 * validated only when non-empty. The first invalid one returns at once.
	 */
	private boolean isInputOk(){
		
		boolean inputOk = true;
		
		if(!AppUtil.validateName(etFirstName.getText().toString().trim())){
			etFirstName.setError(getString(R.string.error_firstname));
			inputOk = false;
		}else{
			etFirstName.setError(null);
			if(!AppUtil.validateName(etLastName.getText().toString().trim())){
				etLastName.setError(getString(R.string.error_last_name));
				inputOk = false;
			}else{
				etLastName.setError(null);
				if(TextUtils.isEmpty(etWeight.getText().toString().trim())){
					etWeight.setError(getString(R.string.error_weight_required));
					inputOk = false;
				}else if(Integer.parseInt(etWeight.getText().toString().trim()) == 0) {
					etWeight.setError(getString(R.string.error_valid_weight));
					inputOk = false;
				}else if(!AppUtil.validateWeight(etWeight.getText().toString().trim())){
					etWeight.setError(getString(R.string.error_weight));
					inputOk = false;
				}else{
					etWeight.setError(null);
					// An empty birth-date view or its placeholder text both count as no date
					// chosen.
					if(TextUtils.isEmpty(tvBirthDate.getText().toString().trim()) ||
							TextUtils.equals(tvBirthDate.getText().toString().trim(), getString(R.string.home_left_patient_birth_date))){
						// The birth date is a TextView, so a toast reports the error instead of
						// setError. The placeholder text means no date was chosen yet.
						AppUtil.showToast(this, getString(R.string.error_birth_date));
						inputOk = false;
					}
					else{
						if(!TextUtils.isEmpty(etContactNumber.getText().toString().trim())){
							if(!AppUtil.validatePhoneNumber(etContactNumber.getText().toString().trim())){
								etContactNumber.setError(getString(R.string.error_contact));
								inputOk = false;
								return inputOk;
							}
						}else{
							etContactNumber.setError(null);
						}

						if(!TextUtils.isEmpty(etEmail.getText().toString().trim())){
							if(!AppUtil.validateEmail(etEmail.getText().toString().trim())){
								etEmail.setError(getString(R.string.error_email));
								inputOk = false;
								return inputOk;
							}
						}else{
							etEmail.setError(null);
						}

						if(!TextUtils.isEmpty(etAddress.getText().toString().trim())){
							if(!AppUtil.validateAddress(etAddress.getText().toString().trim())){
								etAddress.setError(getString(R.string.error_address));
								inputOk = false;
								return inputOk;
							}
						}else{
							etAddress.setError(null);
						}

						if(!TextUtils.isEmpty(etNote.getText().toString().trim())){
							if(!AppUtil.validateNote(etNote.getText().toString().trim())){
								etNote.setError(getString(R.string.error_note));
								inputOk = false;
								return inputOk;
							}
						}else{
							etNote.setError(null);
						}
					}
				}
			}
		}
		return inputOk;
	}
	
	private void updatePatientToDb(String sPatientId) {
		
		// Any state other than male being checked stores "F".
		if(rbMale.isChecked())
		{
			gender ="M";
		}
		else
		{
			gender ="F";
		}
		
		ContentValues values = new ContentValues();
		values.put("f_name",etFirstName.getText().toString().trim());
		values.put("l_name", etLastName.getText().toString().trim());
		// Holds the first and last name joined by one space, e.g. "Ann" and "Lee" give "Ann Lee".
		values.put("f_l_note", new StringBuilder(etFirstName.getText().toString().trim()).append(" ").append(etLastName.getText().toString().trim()).toString());
		values.put("gender" , gender);
		// The tag is set both when a record loads and when a date is picked, and it matches the
		// shown text.
		values.put("b_date" , tvBirthDate.getTag().toString().trim());
		values.put("weight", etWeight.getText().toString().trim());
		values.put("contact_number", etContactNumber.getText().toString().trim());
		values.put("email", etEmail.getText().toString().trim());
		values.put("address", etAddress.getText().toString().trim());		
		values.put("add_note", etNote.getText().toString().trim());
		
		new UpdatePatientToDBAsyncTask(sPatientId).execute(values);
	}
	
	/**
	 * Returns the number of rows updated or the new row id. Either way, onPostExecute treats a
	 * value above zero as success.
	 */
	private class UpdatePatientToDBAsyncTask extends AsyncTask<ContentValues, Void, Long> {

		private String patientId = null;
		
		public UpdatePatientToDBAsyncTask(String patientId) {
			this.patientId = patientId;
		}
		
		@Override
		protected Long doInBackground(ContentValues... params) {
			
			// Ids of zero or below, including the -1 of a new patient, take the insert branch.
			if(Integer.parseInt(patientId)>0){
				Uri updatePatientUri = Uri.parse(TabletContentProvider.PATIENT_CONTENT_URI+"/"+patientId);
				long rowsUpdated     = getContentResolver().update(updatePatientUri,params[0], null, null);
				return rowsUpdated;
			}
			else{
				Uri patientUri = getContentResolver().insert(TabletContentProvider.PATIENT_CONTENT_URI, params[0]);
				// The new row id is read from the last path segment of the URI returned by insert.
				return Long.valueOf(patientUri.getLastPathSegment());
			}

		}
		
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			if(result>0) {
				Intent intent = new Intent();
				// This passes back the id from the intent, so a newly inserted patient is reported
				// as -1, not the new row id.
				intent.putExtra("patient_id", getIntent().getIntExtra("patient_id", -1));
				intent.putExtra("patient_gender", gender);
				sendResultBack(RESULT_OK , intent);
			} else {
				AppUtil.showToast(EditProfileActivity.this, getString(R.string.toast_contact_developer));
			}
		}
	}
	
	/**
	 * The picker opens on today when the placeholder is shown. Otherwise it opens on the shown
	 * date, and falls back to today if that text does not parse.
	 */
	private void showDatePickerDialog() {
		
		int day ;
		int month ;
		int year ;
		
		if(TextUtils.equals(tvBirthDate.getText().toString().trim(), getString(R.string.home_left_patient_birth_date))){
			Calendar calendar =  Calendar.getInstance();
			day   = calendar.get(Calendar.DAY_OF_MONTH);
			month = calendar.get(Calendar.MONTH);
			year  = calendar.get(Calendar.YEAR);
		}else{
			// Uses the same pattern and locale that onDateSet writes, e.g. "05 Mar 1990", so a
			// chosen date reads back unchanged.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			try {
				Date currentlySelectedDate = dateFormat.parse(tvBirthDate.getText().toString().trim());
				calendar.setTime(currentlySelectedDate);
				day   = calendar.get(Calendar.DAY_OF_MONTH);
				month = calendar.get(Calendar.MONTH);
				year  = calendar.get(Calendar.YEAR);
			} catch (ParseException e) {
				e.getMessage();
				Calendar currentCalendar =  Calendar.getInstance();
				day   = currentCalendar.get(Calendar.DAY_OF_MONTH);
				month = currentCalendar.get(Calendar.MONTH);
				year  = currentCalendar.get(Calendar.YEAR);
			} 
		}
		
		DatePickerDialog dialog = new DatePickerDialog(this, this, year, month, day);
		// restricting user to select a future date
		dialog.getDatePicker().setMaxDate(new Date().getTime());
		    // Hides the calendar view so the picker shows only its date fields.
		    dialog.getDatePicker().setCalendarViewShown(false);
		dialog.setTitle(getString(R.string.home_left_patient_dob));
		dialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		SimpleDateFormat ddMMMyyyyDateFormat = new SimpleDateFormat("dd MMM yyyy",Locale.getDefault());
		Calendar selectedCalendar = Calendar.getInstance();	
		// Calendar months are zero-based, like monthOfYear from the picker. The time of day stays
		// at the current time.
		selectedCalendar.set(year, monthOfYear, dayOfMonth);
		
		String selectedDate = ddMMMyyyyDateFormat.format(selectedCalendar.getTime());
		((TextView)findViewById(R.id.tv_home_left_birth_date_label)).setText("Birth Date: ");
		findViewById(R.id.tv_home_left_patient_age_label).setVisibility(View.VISIBLE);
	    // Age is computed from the picked date through AppUtil.getYrM, while loaded records use
	    // AppUtil.getYearMonthsDays.
	    tvAge.setText(AppUtil.getYrM(selectedCalendar.getTime()));
		tvBirthDate.setText(selectedDate);
		tvBirthDate.setTag(selectedDate);
	}
	
	/**
	 * Runs a query by _id with a loading message. An empty cursor is closed here; a non-empty one
	 * goes to setPatientDetail, which closes it.
	 */
	private class GetPatientDetailFromDb extends BaseAsyncTask<String, Void, Cursor> {
		
		public GetPatientDetailFromDb(Activity mActivity) {
			super(mActivity);
			setProgressMessage(getString(R.string.loading));
		}

		@Override
		protected Cursor doInBackground(String... params) {
			
			String whereClause = "_id = ?";
			// The id is passed as a selection argument to fill the "?" placeholder, not joined
			// into the where text.
			return getContentResolver().query(TabletContentProvider.PATIENT_CONTENT_URI, null, whereClause, new String[] { params[0] }, null);
		}
		
		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);
			if (cursor != null && cursor.getCount() > 0) {
				setPatientDetail(cursor);
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	private void getPatientDetail(String sPatientId) {
	   new GetPatientDetailFromDb(this).execute(sPatientId);
	}
	
	
	private void setPatientDetail(Cursor cursor) {
		// Only the first row is read, since the query matches a single _id.
		cursor.moveToFirst();
		AppUtil.etSetText(etFirstName, cursor.getString(cursor.getColumnIndex("f_name")));
		AppUtil.etSetText(etLastName, cursor.getString(cursor.getColumnIndex("l_name")));
		String sGender = cursor.getString(cursor.getColumnIndex("gender"));
		// Any stored gender other than the male value checks the female button.
		if(TextUtils.equals(sGender, Gender.MALE.getGender())){
			rbMale.setChecked(true);
		} else {
			rbFemale.setChecked(true);
		}
		AppUtil.etSetText(etWeight, cursor.getString(cursor.getColumnIndex("weight")));
		String sBirthDate = cursor.getString(cursor.getColumnIndex("b_date"));
		// The stored string is converted only to compute the age; the view shows it as stored.
		Date dDob = AppUtil.getDate(sBirthDate);
		AppUtil.setText(tvAge, AppUtil.getYearMonthsDays(dDob));
		// The tag is set before the text so that updatePatientToDb saves the loaded date even if
		// the user never opens the picker.
		tvBirthDate.setTag(sBirthDate);
		AppUtil.setText(tvBirthDate, sBirthDate);
		AppUtil.etSetText(etContactNumber, cursor.getString(cursor.getColumnIndex("contact_number")));
		AppUtil.etSetText(etEmail, cursor.getString(cursor.getColumnIndex("email")));
		AppUtil.etSetText(etAddress, cursor.getString(cursor.getColumnIndex("address")));
		AppUtil.etSetText(etNote, cursor.getString(cursor.getColumnIndex("add_note")));
		cursor.close();
	}
	
	/**
	 * Cancel and a successful save end here, so the caller gets a result code. The back key calls
	 * finish directly without setting one.
	 */
	private void sendResultBack(int resultCode, Intent intent) {
		setResult(resultCode, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// This is the same blank check as the cancel button, but confirming here finishes without
		// calling setResult.
		if (AppUtil.checkIfBlank(etFirstName) && AppUtil.checkIfBlank(etLastName) && AppUtil.checkIfBlank(etWeight) && AppUtil.checkIfBlank(etContactNumber) && AppUtil.checkIfBlank(etEmail) && AppUtil.checkIfBlank(etAddress) && AppUtil.checkIfBlank(etNote) ) {
			finish();
		} else {
			AppUtil.showAlertDialog(EditProfileActivity.this, "Alert", msg, getString(R.string.yes_bt), getString(R.string.no_bt), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
	}
	
}
