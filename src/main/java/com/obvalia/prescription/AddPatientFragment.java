/*
 * Collects a new patient's details, validates them and inserts them through the content provider
 * on a background task. Text watchers show the add button only once first name, last name and
 * weight hold text and a date has been picked. A click then runs isInputOk and, if it passes,
 * addPatientToDb. The date picker puts a display form of the date into the birth-date view's text
 * and a "dd MMM yyyy" form into its tag, and both the picker and the insert read that tag. A
 * positive new row id makes the host swap its left and right fragments.
 */
package com.obvalia.prescription;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppConstants;
import com.obvalia.prescription.util.AppUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** This fragment is used to add new patient to Database
 */
public class AddPatientFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TextWatcher {
	
	private ImageView ivShowHidePatientFields = null;
	private LinearLayout llShowPatientFields = null;
	private LinearLayout llAdditionalPatientFields = null;
	private EditText etFirstName = null;
	private EditText etLastName = null;
	private EditText etWeight = null;
	private EditText etEmail = null;
	private EditText etContactNumber = null;
	private EditText etAddress = null;
	private EditText etNote = null;
	private TextView tvBirthDate = null;
	private LinearLayout llAddPatientBtn = null;
	private RadioButton rbMale = null;
	private RelativeLayout rlSelectBirthDate = null;
	
	/**
	 * Both fields refer to the same host activity and are cast in onAttach; onCreateView,
	 * initViews and the insert task use them, so onAttach must have run first.
	 */
	private DoctorProfileFragment.OnsetFragmentListener mCallbacks = null;
	private HomeActivity homeActivity = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If either cast fails, the exception is rethrown with a message that names only
		// OnsetFragmentListener, so a host that implements the listener but is not a HomeActivity
		// gets that same message.
		try {
			mCallbacks = (DoctorProfileFragment.OnsetFragmentListener) activity;
			homeActivity = (HomeActivity)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnsetFragmentListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		homeActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = inflater.inflate(R.layout.fragment_home_left_add_patient, container, false);
		initViews(view);
		
		// These views belong to the activity's layout, not this fragment's. rl_add_new_patient is
		// shown only if it is present, while iv_hand_arrow is used without a check and so must
		// exist.
		if(getActivity().findViewById(R.id.rl_add_new_patient) != null) {
			getActivity().findViewById(R.id.rl_add_new_patient).setVisibility(View.VISIBLE);
		}
		getActivity().findViewById(R.id.iv_hand_arrow).setBackgroundResource(R.drawable.select_patient_from_list);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_home_left_select_birth:
			showDatePickerDialog();
			break;
		case R.id.iv_home_left_patient_add_image:
			showHidePatientFields();
			break;
		case R.id.ll_home_left_add_patient_btn:
			// Set Patient details
			if(isInputOk()) {
				// Saving happens only after every check in isInputOk passes; the keyboard is
				// hidden right after the insert task starts, not when it finishes.
				addPatientToDb();
				AppUtil.hideKeyboard(getActivity(), etWeight);
			}
			break;
		default:
			break;
		}
	}
	
	private void initViews(View v) {
		llShowPatientFields = (LinearLayout)v.findViewById(R.id.ll_home_left_add);
		ivShowHidePatientFields = (ImageView)v.findViewById(R.id.iv_home_left_patient_add_image);
		llAdditionalPatientFields = (LinearLayout)v.findViewById(R.id.ll_home_left_patient_invisble);
		
		etFirstName = (EditText)v.findViewById(R.id.tv_home_left_patient_fname);
		etLastName = (EditText)v.findViewById(R.id.et_home_left_patient_lname);
		etWeight = (EditText)v.findViewById(R.id.et_home_left_patient_weight);
		etContactNumber = (EditText)v.findViewById(R.id.et_home_left_patient_contact);
		etEmail = (EditText)v.findViewById(R.id.et_home_left_patient_email);
		etAddress = (EditText)v.findViewById(R.id.et_home_left_patient_address);
		etNote = (EditText)v.findViewById(R.id.et_home_left_patient_add_note);
		tvBirthDate = (TextView)v.findViewById(R.id.tv_home_left_birth_date);
		llAddPatientBtn = (LinearLayout)v.findViewById(R.id.ll_home_left_add_patient_btn);
		rbMale = (RadioButton)v.findViewById(R.id.rb_home_left_patient_male);
		rlSelectBirthDate = (RelativeLayout)v.findViewById(R.id.rl_home_left_select_birth);
		
		// Watching the birth-date view as well means the text set in onDateSet re-evaluates the
		// add button, just as typing in the three fields does.
		ivShowHidePatientFields.setOnClickListener(this);
		llAddPatientBtn.setOnClickListener(this);
		rlSelectBirthDate.setOnClickListener(this);
		
		etFirstName.addTextChangedListener(this);
		etLastName.addTextChangedListener(this);
		etWeight.addTextChangedListener(this);
		tvBirthDate.addTextChangedListener(this);
		
		ActionBar actionBar = homeActivity.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		
		// While the extra fields are hidden, weight is the last field, so its keyboard action is
		// Done; showHidePatientFields switches it to Next when they appear.
		etWeight.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
	
	/**
	 * Method checks all mandatory inputs are valid and not empty
	 * @return true if all inputs are valid
	 */
	private boolean isInputOk() {
		// Mandatory fields are checked in the order first name, last name, weight, birth date,
		// each only after the one before it passed, so one click shows at most one mandatory
		// error. Optional fields are checked afterwards, and only when they are non-empty.
		boolean inputOk = true;
		if(!AppUtil.validateName(etFirstName.getText().toString().trim())) {
			etFirstName.setError(getString(R.string.error_firstname));
			inputOk = false;
		} else {
			etFirstName.setError(null);
			if(!AppUtil.validateName(etLastName.getText().toString().trim())) {
				etLastName.setError(getString(R.string.error_last_name));
				inputOk = false;
			} else {
				etLastName.setError(null);
				// Weight is rejected in three steps: empty, then zero such as "0" or "00", then
				// validateWeight. Integer.parseInt runs before validateWeight, so the text must
				// parse as an int to reach the format check.
				if(TextUtils.isEmpty(etWeight.getText().toString().trim())) {
					etWeight.setError(getString(R.string.error_weight_required));
					inputOk = false;
				} else if (Integer.parseInt(etWeight.getText().toString().trim()) == 0) {
					etWeight.setError(getString(R.string.error_valid_weight));
					inputOk = false;
				} else if (!AppUtil.validateWeight(etWeight.getText().toString().trim())){
					etWeight.setError(getString(R.string.error_weight));
					inputOk = false;
				} else {
					etWeight.setError(null);
					// The birth date counts as missing only while the view still shows the
					// placeholder string, and that case is reported with a toast rather than
					// setError.
					if(!TextUtils.isEmpty(tvBirthDate.getText().toString().trim()) && 
							TextUtils.equals(tvBirthDate.getText().toString().trim(), getString(R.string.home_left_patient_birth_date))) {
						AppUtil.showToast(getActivity(), getString(R.string.error_birth_date));
						inputOk = false;
					} else {
						// Valid chage in optional/manadotory field
						if(!TextUtils.isEmpty(etContactNumber.getText().toString().trim())) {
							// Each optional field follows the same rule: empty clears its error,
							// while a non-empty invalid value sets the error and returns false at
							// once, so later optional fields are not checked on that click.
							if(!AppUtil.validatePhoneNumber(etContactNumber.getText().toString().trim())) {
								etContactNumber.setError(getString(R.string.error_contact));
								inputOk = false;
								return inputOk;
							}
						} else {
							etContactNumber.setError(null);
						}
						
						if(!TextUtils.isEmpty(etEmail.getText().toString().trim())) {
							if(!AppUtil.validateEmail(etEmail.getText().toString().trim())) {
								etEmail.setError(getString(R.string.error_email));
								inputOk = false;
								return inputOk;
							}
						} else {
							etEmail.setError(null);
						}
						
						if(!TextUtils.isEmpty(etAddress.getText().toString().trim())) {
							if(!AppUtil.validateAddress(etAddress.getText().toString().trim())) {
								etAddress.setError(getString(R.string.error_address));
								inputOk = false;
								return inputOk;
							}
						} else {
							etAddress.setError(null);
						}
						
						if(!TextUtils.isEmpty(etNote.getText().toString().trim())) {
							if(!AppUtil.validateNote(etNote.getText().toString().trim())) {
								etNote.setError(getString(R.string.error_note));
								inputOk = false;
								return inputOk;
							}
						} else {
							etNote.setError(null);
						}
					}
				}
			
			}
		}
		return inputOk;
	}
	
	/**
	 * Method simply shows and hides secondary field of patieet
	 */
	private void showHidePatientFields() {
		// Toggles the extra fields and keeps the weight keyboard action in step with them: Done
		// while they are hidden, Next while they are shown.
		if(llAdditionalPatientFields.getVisibility() == View.VISIBLE) {
			llAdditionalPatientFields.setVisibility(View.GONE);
			ivShowHidePatientFields.setImageDrawable(getResources().getDrawable(R.drawable.show));
			ivShowHidePatientFields.setContentDescription(getString(R.string.home_left_patient_minimize));
			etWeight.clearFocus();
			etWeight.setImeOptions(EditorInfo.IME_ACTION_DONE);
			
		} else {
			llAdditionalPatientFields.setVisibility(View.VISIBLE);
			ivShowHidePatientFields.setImageDrawable(getResources().getDrawable(R.drawable.hide));
			ivShowHidePatientFields.setContentDescription(getString(R.string.home_left_patient_add_more_detail));
			etWeight.clearFocus();
			etWeight.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	}
	
	/**
	 * Method adds patients details to Database
	 */
	private void addPatientToDb() {
		String gender;
		// Any state other than the male button checked, including neither button checked, is
		// stored as "F".
		if(rbMale.isChecked()) {
			gender = "M";
		} else {
			gender = "F";
		}
		ContentValues values = new ContentValues();
		values.put("f_name", etFirstName.getText().toString().trim());
		values.put("l_name", etLastName.getText().toString().trim());
		// f_l_note holds first and last name joined by one space; for example "Ann" and "Lee" give
		// "Ann Lee".
		values.put("f_l_note", etFirstName.getText().toString().trim() + " " +etLastName.getText().toString().trim());
		values.put("gender", gender);
		// Stores the "dd MMM yyyy" tag written by onDateSet rather than the displayed text.
		values.put("b_date", tvBirthDate.getTag().toString().trim());
		values.put("weight", etWeight.getText().toString().trim());
		values.put("contact_number", etContactNumber.getText().toString().trim());
		values.put("email", etEmail.getText().toString().trim());
		values.put("address", etAddress.getText().toString().trim());
		values.put("add_note", etNote.getText().toString().trim());
		
		new AddPatientToDBAsyncTask().execute(values);
	}
	
	/** 
	 * Show Date Dialog
	 */
	private void showDatePickerDialog() {
		int day, month, year;
	     // The placeholder text means no date has been picked yet, so the picker opens on today.
	     if(TextUtils.equals(tvBirthDate.getText().toString().trim(), getString(R.string.home_left_patient_birth_date))) {
	    	// When no dob is selected, use the current date
			Calendar calendar = Calendar.getInstance();
			day = calendar.get(Calendar.DAY_OF_MONTH);
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
		} else {
			// Display already selected date
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			try {
				// The tag is parsed rather than the text because only the tag uses the "dd MMM
				// yyyy" pattern; a tag that fails to parse falls back to today below.
				Date currentlySelectedDate = dateFormat.parse(tvBirthDate.getTag().toString().trim()); 
				calendar.setTime(currentlySelectedDate);
				
				day = calendar.get(Calendar.DAY_OF_MONTH);
				month = calendar.get(Calendar.MONTH);
				year = calendar.get(Calendar.YEAR);
			} catch (ParseException e) {
				e.getMessage();
				Calendar cal = Calendar.getInstance();
				day = cal.get(Calendar.DAY_OF_MONTH);
				month = cal.get(Calendar.MONTH);
				year = cal.get(Calendar.YEAR);
			}
		}
		
		DatePickerDialog dialog = new DatePickerDialog(homeActivity, AddPatientFragment.this, year, month, day);
		// Caps the picker at the current moment so a future birth date can't be chosen.
		dialog.getDatePicker().setMaxDate(new Date().getTime());
		dialog.getDatePicker().setCalendarViewShown(false);
		dialog.setTitle(getString(R.string.home_left_patient_dob));
		dialog.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		SimpleDateFormat ddMMMyyyyDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		Calendar selectedCalendar = Calendar.getInstance();
		// Only year, month and day are set, so the time of day stays at now. The month stays
		// zero-based as DatePicker gives it; for example 1990, 2, 5 formats as "05 Mar 1990" in an
		// English locale.
		selectedCalendar.set(year, monthOfYear, dayOfMonth);
		String selectedDate = ddMMMyyyyDateFormat.format(selectedCalendar.getTime());
		// The visible text takes the AppUtil.getYrM form while the tag keeps the parseable form.
		// Replacing the placeholder text also fires the watcher that may show the add button.
		tvBirthDate.setText(AppUtil.getYrM(selectedCalendar.getTime()));
		tvBirthDate.setTag(selectedDate);
	}
	
	/**=======================================
	 * TextWacther Callback Implementation
	 ============================ **/
	public void updateAddPatientButton() {
		// Checks only that values are present, not that they are valid: all four must be non-empty
		// and the birth date must differ from the placeholder. isInputOk does the real checks on
		// click.
		if(!TextUtils.isEmpty(etFirstName.getText().toString().trim()) && !TextUtils.isEmpty(etLastName.getText().toString().trim()) &&
				!TextUtils.isEmpty(etWeight.getText().toString().trim()) && !TextUtils.isEmpty(tvBirthDate.getText().toString().trim()) &&
				!TextUtils.equals(tvBirthDate.getText().toString().trim(), getString(R.string.home_left_patient_birth_date)) ){
			llAddPatientBtn.setVisibility(View.VISIBLE);
		} else {
			llAddPatientBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Clears the weight error on a change in any of the four watched views, not only the
		// weight field.
		etWeight.setError(null);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs for every change in the four watched views, so the add button follows the form as
		// it is typed.
		updateAddPatientButton();
	}
	
	/**
	 * Inserts the first ContentValues passed to execute and hands the new row id to onPostExecute.
	 */
	private class AddPatientToDBAsyncTask extends AsyncTask<ContentValues, Void, Long> {

		@SuppressWarnings("deprecation")
		@Override
		protected Long doInBackground(ContentValues... params) {
			Uri patientUri = getActivity().getContentResolver().
					insert(TabletContentProvider.PATIENT_CONTENT_URI, params[0]);
			
			// The id is read from the last path segment of the Uri the provider returns, so a Uri
			// ending in "/12" gives 12; the provider must return a Uri that ends in the numeric
			// id.
			return Long.valueOf(patientUri.getLastPathSegment());
		}
		
		@Override
		protected void onPostExecute(Long iPatientId) {
			super.onPostExecute(iPatientId);
			// A positive id opens the new patient's detail on the left, passed as patient_id, and
			// the medicine list on the right; zero or less shows a toast instead.
			if(iPatientId > 0) {
				Bundle bundle = new Bundle();
				bundle.putLong("patient_id", iPatientId);
				mCallbacks.setLeftFragment(HomeLeftDetailFragment.SHOW_PATIENT_DETAIL_FRAGMENT, bundle);
				mCallbacks.setRightFragment(AppConstants.SHOW_MEDICINE_LIST_FRAGMENT, new Bundle());
			} else {
				AppUtil.showToast(getActivity(), getString(R.string.toast_contact_developer));
			}
		}
	}
}
