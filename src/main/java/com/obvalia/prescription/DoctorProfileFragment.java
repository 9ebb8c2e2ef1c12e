/*
 * Shows and edits the doctor's profile, stored as one row behind the doctor content URI, in two
 * layouts that swap visibility: an editable form and a read-only display. When the host intent
 * carries is_from_splash, the form opens empty and a valid save inserts a new row, then opens the
 * home screen. Otherwise the stored row is loaded on a background task into both layouts, and the
 * bottom button starts editing by adding a save/cancel header. Text changes on the required fields
 * grey out or enable that button, and isInputOk runs before any save. After an update or a
 * confirmed cancel, the row is read again so both layouts match the store.
 */
package com.obvalia.prescription;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletSharedPreferences;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseAsyncTask;

/**
 * Acts as its own click listener for the done, save and cancel buttons and as the text watcher for
 * the required fields, so one onClick switch and one showHideDoneBtn serve all of them.
 */
public class DoctorProfileFragment extends Fragment implements
		View.OnClickListener, TextWatcher {

	private EditText etFName = null;
	private EditText etMName = null;
	private EditText etLName = null;
	private EditText etDegree = null;
	private EditText etSpeciality = null;
	private EditText etRegNo = null;
	private EditText etContactNo = null;
	private EditText etEmail = null;
	private EditText etClinicAddress = null;
	private LinearLayout llDoneBtn = null;
	private ImageView iv_done_edit;
	/**
	 * Save/cancel header inflated when editing starts. Save and positive_bt_listener remove it
	 * from doctor_profile_view through this reference, so it must point at the header that is
	 * currently added.
	 */
	public View vHeader;
	private LinearLayout ll_save_edit,ll_cancel_edit,ll_doctor_profile_heder;
	private TextView tv_done_edit, doctor_valid;
	private LinearLayout tv_parent_layout, et_parent_layout,doctor_profile_view ;
	private TextView tvFName, tvMName, tvLName, tvDegree, tvSpeciality, tvRegNo,
			tvContactNo, tvEmail, tvClinicAddress;
	/**
	 * Set in onCreateView and used by onActivityCreated and the edit flow to hide and show the
	 * bar; initView works with a local variable of the same name instead.
	 */
	public ActionBar actionBar;

	private DoctorProfileActivity mActivity = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other activity. Every later step
		// reads mActivity, so this must run before onCreateView, which the fragment lifecycle
		// ensures.
		mActivity = (DoctorProfileActivity) activity;
	}
	private TextView tvLabelMName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onOptionsItemSelected would not receive the home (up) item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		actionBar = mActivity.getActionBar();
		View v = inflater
				.inflate(R.layout.fragment_doctor_profile, container, false);
		initView(v);

		return v;
	}

	/**
	 * Only on phones, each edit field, middle name included, gets its label string as a hint; on
	 * other devices the hints stay as the layout defines them.
	 */
	private void ifPhoneSetHintText() {
		if (AppUtil.checkIfPhone(mActivity)) {
			AppUtil.setHint(etFName, R.string.doctor_prof_fname);
			AppUtil.setHint(etLName, R.string.doctor_prof_lname);
			AppUtil.setHint(etMName, R.string.doctor_prof_mname);
			AppUtil.setHint(etDegree, R.string.doctor_prof_degree);
			AppUtil.setHint(etSpeciality, R.string.doctor_prof_speciality);
			AppUtil.setHint(etRegNo, R.string.doctor_prof_reg_no);
			AppUtil.setHint(etContactNo, R.string.doctor_prof_contact);
			AppUtil.setHint(etEmail, R.string.doctor_prof_email);
			AppUtil.setHint(etClinicAddress, R.string.doctor_prof_clinic_address);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after initView, so this title replaces the app name that initView set.
		actionBar.setTitle(R.string.doctor_prof_title);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_backgrnd));
	}

	/**
	 * Binds both layouts, wires the listeners, and picks the starting mode from the intent flag.
	 * The two layouts are shown one at a time, and the mode decides which one is visible first.
	 */
	private void initView(View v) {
		tvLabelMName = (TextView) v.findViewById(R.id.tv_doctor_prof_mname);
		// LL Parent
		et_parent_layout = (LinearLayout) v.findViewById(R.id.et_parent_layout);

		etFName = (EditText) v.findViewById(R.id.et_doctor_prof_fname);
		etMName = (EditText) v.findViewById(R.id.et_doctor_prof_mname);
		etLName = (EditText) v.findViewById(R.id.et_doctor_prof_lname);
		etDegree = (EditText) v.findViewById(R.id.et_doctor_prof_degree);
		etSpeciality = (EditText) v
				.findViewById(R.id.et_doctor_prof_speciality);
		etRegNo = (EditText) v.findViewById(R.id.et_doctor_prof_reg_no);
		etContactNo = (EditText) v
				.findViewById(R.id.et_doctor_prof_contact_no);
		etEmail = (EditText) v.findViewById(R.id.et_doctor_prof_email);
		etClinicAddress = (EditText) v
				.findViewById(R.id.et_doctor_prof_clinic_address);

		// LL Parent
		tv_parent_layout = (LinearLayout) v
				.findViewById(R.id.tv_parent_layout);

		tvFName = (TextView) v.findViewById(R.id.ttv_doctor_prof_fname);
		tvMName = (TextView) v.findViewById(R.id.ttv_doctor_prof_mname);
		tvLName = (TextView) v.findViewById(R.id.ttv_doctor_prof_lname);
		tvDegree = (TextView) v.findViewById(R.id.ttv_doctor_prof_degree);
		tvSpeciality = (TextView) v
				.findViewById(R.id.ttv_doctor_prof_speciality);
		tvRegNo = (TextView) v.findViewById(R.id.ttv_doctor_prof_reg_no);
		tvContactNo = (TextView) v.findViewById(R.id.ttv_doctor_prof_contact_no);
		tvEmail = (TextView) v.findViewById(R.id.ttv_doctor_prof_email);
		tvClinicAddress = (TextView) v
				.findViewById(R.id.ttv_doctor_prof_clinic_address);

		llDoneBtn = (LinearLayout) v.findViewById(R.id.ll_doctor_done_btn);
		tv_done_edit = (TextView) v.findViewById(R.id.tv_done_edit);
		iv_done_edit = (ImageView) v.findViewById(R.id.iv_done_edit);
		doctor_valid = (TextView) v.findViewById(R.id.doctor_valid);
		
		doctor_profile_view = (LinearLayout) v.findViewById(R.id.doctor_profile_view);

		llDoneBtn.setOnClickListener(this);

		// Middle name gets no watcher: it is optional, isInputOk never checks it, and it never
		// affects whether the button is enabled.
		etFName.addTextChangedListener(this);
		etLName.addTextChangedListener(this);
		etDegree.addTextChangedListener(this);
		etSpeciality.addTextChangedListener(this);
		etRegNo.addTextChangedListener(this);
		etContactNo.addTextChangedListener(this);
		etEmail.addTextChangedListener(this);
		etClinicAddress.addTextChangedListener(this);
		// The button starts disabled; only showHideDoneBtn enables it, once every watched field is
		// non-blank.
		llDoneBtn.setClickable(false);
		llDoneBtn.setSelected(false);
		ActionBar actionBar = mActivity.getActionBar();
		actionBar.setTitle(getString(R.string.app_name));

		AppUtil.hideKeyboard(getActivity(), etFName);

		// A true flag means first run: the form opens empty with the middle-name row hidden, and
		// editDoctorProfile stays 0 so saving inserts a row.
		boolean isFromSplash = mActivity.getIntent().getBooleanExtra(
				"is_from_splash", false);
		if (isFromSplash) {
			v.findViewById(R.id.tv_doctor_prof_mname).setVisibility(View.GONE);
			v.findViewById(R.id.et_doctor_prof_mname).setVisibility(View.GONE);
			et_parent_layout.setVisibility(View.VISIBLE);
			tv_parent_layout.setVisibility(View.GONE);
		} else {
			actionBar.setDisplayHomeAsUpEnabled(true);
			// The row loads asynchronously; the fields are filled only in the task's
			// onPostExecute, after initView has returned.
			getDoctorDetail();
			// A value of 1 sends InsertDoctorDetail down the update path and makes it reload the
			// row after saving instead of opening the home screen.
			editDoctorProfile = 1;
			iv_done_edit.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_doctor_profile_edit));
			// onClick compares this label with "Done", ignoring case, to choose between saving and
			// entering edit mode, so any other label means edit.
			tv_done_edit.setText("Edit My Profile");
			et_parent_layout.setVisibility(View.GONE);
			tv_parent_layout.setVisibility(View.VISIBLE);
			llDoneBtn.setBackgroundResource(R.drawable.orange_backgrnd);
			doctor_valid.setVisibility(View.GONE);
		}
		ifPhoneSetHintText();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow closes the host activity without asking, even while edits are open.
			getActivity().finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// Stops at the first invalid field and marks only that one
	private boolean isInputOk() {
		// Every check runs on trimmed text, so "  Smith " is validated as "Smith". Clearing the
		// error after each passing field removes a mark left by an earlier attempt.
		if (!AppUtil.validateName(etFName.getText().toString().trim())) {
			etFName.setError(getString(R.string.error_firstname));
			return false;
		}
		etFName.setError(null);

		if (!AppUtil.validateName(etLName.getText().toString().trim())) {
			etLName.setError(getString(R.string.error_last_name));
			return false;
		}
		etLName.setError(null);

		if (!AppUtil.validateDegree(etDegree.getText().toString().trim())) {
			etDegree.setError(getString(R.string.error_firstname));
			return false;
		}
		etDegree.setError(null);

		if (!AppUtil.validateDegree(etSpeciality.getText().toString().trim())) {
			etSpeciality.setError(getString(R.string.error_firstname));
			return false;
		}
		etSpeciality.setError(null);

		if (!AppUtil.validateRegNo(etRegNo.getText().toString().trim())) {
			etRegNo.setError(getString(R.string.error_firstname));
			return false;
		}
		etRegNo.setError(null);

		if (!AppUtil.validatePhoneNumber(etContactNo.getText().toString()
				.trim())) {
			etContactNo.setError(getString(R.string.error_contact));
			return false;
		}
		etContactNo.setError(null);

		if (!AppUtil.validateEmail(etEmail.getText().toString().trim())) {
			etEmail.setError(getString(R.string.error_email));
			return false;
		}
		etEmail.setError(null);

		if (!AppUtil
				.validateAddress(etClinicAddress.getText().toString().trim())) {
			etClinicAddress.setError(getString(R.string.error_address));
			return false;
		}
		etClinicAddress.setError(null);

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_doctor_done_btn:
			// The "Done" label takes the save path, and InsertDoctorDetail then decides where to
			// go next. Any other label opens the loaded profile for editing.
			if(tv_done_edit.getText().toString().equalsIgnoreCase("Done")){
			if (isInputOk()) {
				getActivity().getWindow().setSoftInputMode(
						LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				ContentValues values = new ContentValues();
				// Keys match the column names setDoctorDetail reads back. Values are trimmed, and
				// the middle name is stored even when it is blank.
				values.put("f_name", etFName.getText()
						.toString().trim());
				values.put("m_name", etMName.getText()
						.toString().trim());
				values.put("l_name", etLName.getText()
						.toString().trim());
				values.put("degree", etDegree.getText()
						.toString().trim());
				values.put("speciality",
						etSpeciality.getText().toString().trim());
				values.put("registration_name", etRegNo
						.getText().toString().trim());
				values.put("contact_no", etContactNo
						.getText().toString().trim());
				values.put("email", etEmail.getText()
						.toString().trim());
				values.put("address", etClinicAddress
						.getText().toString().trim());
				new InsertDoctorDetail().execute(values);
			}
			}else{
				// Switches to the form and hides both the bottom button and the action bar,
				// leaving the inflated header's save and cancel as the only ways out of edit mode.
				et_parent_layout.setVisibility(View.VISIBLE);
				tv_parent_layout.setVisibility(View.GONE);
				llDoneBtn.setVisibility(View.GONE);
				
				// When setDoctorDetail hid the middle-name rows because the value
				// was empty, they are shown again so a middle name can be added.
				if(tv_parent_layout.findViewById(R.id.tv_doctor_prof_mname).getVisibility() == View.GONE){
					tv_parent_layout.findViewById(R.id.ttv_doctor_prof_mname).setVisibility(View.VISIBLE);
					tv_parent_layout.findViewById(R.id.tv_doctor_prof_mname).setVisibility(View.VISIBLE);
				} 
				actionBar.hide();
				doctor_valid.setVisibility(View.GONE);
				
				// A new header is inflated on each entry into edit mode. The bottom button stays
				// hidden while editing, so no second header can be added until save or a confirmed
				// cancel removes this one and shows the button again.
				vHeader = mActivity.getLayoutInflater().inflate(R.layout.doctor_profile_edit,null);
				doctor_profile_view.addView(vHeader);
				ll_cancel_edit= (LinearLayout)vHeader.findViewById(R.id.ll_cancel_edit);
				ll_cancel_edit.setSelected(true);
				ll_save_edit= (LinearLayout)vHeader.findViewById(R.id.ll_save_edit);
				ll_save_edit.setSelected(true);
				ll_cancel_edit.setOnClickListener(this);
				ll_save_edit.setOnClickListener(this);
			}
			break;
		// Asks before discarding changes; only the dialog's positive button leaves edit mode,
		// through positive_bt_listener.
		case R.id.ll_cancel_edit:
			AppUtil.hideKeyboard(mActivity);
			AppUtil.showAlertDialog(mActivity, "Alert", "Changes will not be saved. Are you sure you want to exit?","Ok", "Cancel", positive_bt_listener, negative_bt_listener);
			break;
		case R.id.ll_save_edit:
// Builds the same values as the Done path, but switches the layouts back at once without waiting
// for the task. The display text refreshes when InsertDoctorDetail reloads the row after a
// successful update.
if (isInputOk()) {
	AppUtil.hideKeyboard(mActivity);
				ContentValues values = new ContentValues();
				values.put("f_name", etFName.getText()
						.toString().trim());
				values.put("m_name", etMName.getText()
						.toString().trim());
				values.put("l_name", etLName.getText()
						.toString().trim());
				values.put("degree", etDegree.getText()
						.toString().trim());
				values.put("speciality",
						etSpeciality.getText().toString().trim());
				values.put("registration_name", etRegNo
						.getText().toString().trim());
				values.put("contact_no", etContactNo
						.getText().toString().trim());
				values.put("email", etEmail.getText()
						.toString().trim());
				values.put("address", etClinicAddress
						.getText().toString().trim());
				new InsertDoctorDetail().execute(values); 
				et_parent_layout.setVisibility(View.GONE);
				tv_parent_layout.setVisibility(View.VISIBLE);
				
				doctor_profile_view.removeView(vHeader);
				actionBar.show();
				llDoneBtn.setVisibility(View.VISIBLE);
				doctor_valid.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Re-checks every required field on each change in any watched field, not only the field
		// that changed.
		showHideDoneBtn();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * A single required field that is blank after trimming, such as an email of only spaces, greys
	 * the button and makes it unclickable; only non-blank text in all eight fields enables it.
	 * Non-blank does not mean valid, so isInputOk still runs on click.
	 */
	private void showHideDoneBtn() {

		if (TextUtils.isEmpty(etFName.getText().toString().trim())
				|| TextUtils.isEmpty(etLName.getText().toString().trim())
				|| TextUtils.isEmpty(etDegree.getText().toString().trim())
				|| TextUtils.isEmpty(etSpeciality.getText().toString().trim())
				|| TextUtils.isEmpty(etRegNo.getText().toString().trim())
				|| TextUtils
						.isEmpty(etContactNo.getText().toString().trim())
				|| TextUtils.isEmpty(etEmail.getText().toString().trim())
				|| TextUtils.isEmpty(etClinicAddress.getText().toString()
						.trim())) {
			llDoneBtn.setBackgroundResource(R.color.dark_gray);
			llDoneBtn.setClickable(false);
			llDoneBtn.setSelected(false);
		} else {
			llDoneBtn.setBackgroundResource(R.drawable.orange_backgrnd);
			llDoneBtn.setClickable(true);
			llDoneBtn.setSelected(true);
		}
	}

	private void getDoctorDetail() {
		// Each call starts a new task. The cursor it returns is closed either in onPostExecute or
		// by setDoctorDetail.
		new GetDoctorDetailFromDb(mActivity).execute();
	}

	/**
	 * Hands the activity to BaseAsyncTask together with the loading message, and returns the query
	 * cursor to onPostExecute on the main thread.
	 */
	private class GetDoctorDetailFromDb extends
			BaseAsyncTask<String, Void, Cursor> {

		public GetDoctorDetailFromDb(Activity mActivity) {
			super(mActivity);
			setProgressMessage(getString(R.string.loading));
		}

		@Override
		protected Cursor doInBackground(String... params) {
			// Queries every doctor row with no selection or sort order. The field is qualified
			// with DoctorProfileFragment.this so it reads the fragment's field rather than any
			// member of the same name in BaseAsyncTask.
			return DoctorProfileFragment.this.mActivity.getContentResolver().query(
					TabletContentProvider.DOCTOR_CONTENT_URI, null, null, null,
					null);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);
			// An empty result leaves both layouts unchanged and closes the cursor here; a
			// non-empty cursor is closed by setDoctorDetail.
			if (cursor.getCount() > 0) {
				setDoctorDetail(cursor);
			} else {
				cursor.close();
			}
		}
	}

	/**
	 * Reads only the first row, copying each column into both the edit field and its display twin,
	 * so entering edit mode shows the stored values.
	 */
	private void setDoctorDetail(Cursor cursor) {
		cursor.moveToFirst();
		AppUtil.etSetText(
				etFName,
				cursor.getString(cursor
						.getColumnIndex("f_name")));
		AppUtil.setText(
				tvFName,
				cursor.getString(cursor
						.getColumnIndex("f_name")));

		etMName.setText(
				cursor.getString(cursor
						.getColumnIndex("m_name")));
		AppUtil.setText(
				tvMName,
				cursor.getString(cursor
						.getColumnIndex("m_name")));
		// A null or empty middle name hides both of its display rows; onClick shows them again
		// when editing starts.
		if(TextUtils.isEmpty(
				cursor.getString(cursor
						.getColumnIndex("m_name")))){
					Log.e("Set","null");
					tv_parent_layout.findViewById(R.id.ttv_doctor_prof_mname).setVisibility(View.GONE);
					tv_parent_layout.findViewById(R.id.tv_doctor_prof_mname).setVisibility(View.GONE);
				}

		AppUtil.etSetText(
				etLName,
				cursor.getString(cursor
						.getColumnIndex("l_name")));
		AppUtil.setText(
				tvLName,
				cursor.getString(cursor
						.getColumnIndex("l_name")));

		AppUtil.etSetText(
				etDegree,
				cursor.getString(cursor
						.getColumnIndex("degree")));
		AppUtil.setText(
				tvDegree,
				cursor.getString(cursor
						.getColumnIndex("degree")));

		AppUtil.etSetText(
				etSpeciality,
				cursor.getString(cursor
						.getColumnIndex("speciality")));
		AppUtil.setText(
				tvSpeciality,
				cursor.getString(cursor
						.getColumnIndex("speciality")));

		AppUtil.etSetText(
				etRegNo,
				cursor.getString(cursor
						.getColumnIndex("registration_name")));
		AppUtil.setText(
				tvRegNo,
				cursor.getString(cursor
						.getColumnIndex("registration_name")));

		AppUtil.etSetText(
				etContactNo,
				cursor.getString(cursor
						.getColumnIndex("contact_no")));
		AppUtil.setText(
				tvContactNo,
				cursor.getString(cursor
						.getColumnIndex("contact_no")));

		AppUtil.etSetText(
				etEmail,
				cursor.getString(cursor
						.getColumnIndex("email")));
		AppUtil.setText(
				tvEmail,
				cursor.getString(cursor
						.getColumnIndex("email")));

		AppUtil.etSetText(
				etClinicAddress,
				cursor.getString(cursor
						.getColumnIndex("address")));
		AppUtil.setText(
				tvClinicAddress,
				cursor.getString(cursor
						.getColumnIndex("address")));

		// The cursor is closed only after every column has been read.
		cursor.close();
	}

	/**
	 * Selects the save path in InsertDoctorDetail. 0 inserts a new row on first run; 1 updates the
	 * stored row and is set only when the screen is not opened from the splash.
	 */
	public int editDoctorProfile = 0;

	/**
	 * Writes the given values off the main thread and returns whether the write succeeded.
	 * onPostExecute then uses editDoctorProfile to decide what follows.
	 */
	class InsertDoctorDetail extends AsyncTask<ContentValues, Void, Boolean> {

		@Override
		protected Boolean doInBackground(ContentValues... params) {

			Boolean isSaved;
			if (editDoctorProfile == 1) {// Edit Doctor Profile
				// Updates DOCTOR_CONTENT_URI/<id>, using the id stored in preferences at insert
				// time; for example, id 1 gives .../1. Success means at least one row changed.
				long lDoctorId = TabletSharedPreferences.getInstance(
						mActivity).getDoctorId();
				Uri doctorUri = Uri.parse(TabletContentProvider.DOCTOR_CONTENT_URI
						+ "/" + lDoctorId);
				int rowUpdate = mActivity.getContentResolver().update(
						doctorUri, params[0], null, null);
				if(rowUpdate > 0){
					isSaved = true;
				}else{
					isSaved = false;
				}
			} else {
				Uri doctorProfileUri = getActivity()
						.getContentResolver()
						.insert(TabletContentProvider.DOCTOR_CONTENT_URI,
								params[0]);
				// The new row id is the last segment of the returned URI. It is stored before the
				// sign check, so later edits update that same row.
				long id = Long.valueOf(doctorProfileUri.getLastPathSegment());
				TabletSharedPreferences.getInstance(mActivity).setDoctorId(id);
				if (id < 0) {
					isSaved = false;
				} else {
					isSaved = true;
				}
			}
			return isSaved;

		}

		@Override
		protected void onPostExecute(Boolean bDataInserted) {
			super.onPostExecute(bDataInserted);
			// On failure nothing happens: no message is shown and the screen stays as it is.
			if (bDataInserted) {
				TabletSharedPreferences.getInstance(getActivity())
						.setIsDoctorProfileUpdated(true);
				// A first-run save opens HomeActivity and closes this screen; an edit save reads
				// the row again to refresh the display layout.
				if (editDoctorProfile == 0) {

					Intent homeScreenIntent = new Intent(getActivity(),
							HomeActivity.class);
					startActivity(homeScreenIntent);
					getActivity().finish();

				} else {
					getDoctorDetail();
				}
			}
		}
	}

	/**
	 * A confirmed cancel restores the display layout and reloads the stored row, which also
	 * overwrites the unsaved text in the form fields.
	 */
	DialogInterface.OnClickListener positive_bt_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
					et_parent_layout.setVisibility(View.GONE);
					tv_parent_layout.setVisibility(View.VISIBLE);
					doctor_profile_view.removeView(vHeader);
					actionBar.show();
					llDoneBtn.setVisibility(View.VISIBLE);
					doctor_valid.setVisibility(View.GONE);
					getDoctorDetail();
		}
	};
	DialogInterface.OnClickListener negative_bt_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only closes the dialog, so edit mode and the typed text remain.
			dialog.cancel();
		}
	};

	/**
	 * Shows the same confirmation as the cancel button, callable from outside the fragment; Ok
	 * runs positive_bt_listener.
	 */
	public void showDialog() {
		AppUtil.showAlertDialog(mActivity, "Alert", "Changes will not be saved. Are you sure you want to exit?","Ok", "Cancel", positive_bt_listener, negative_bt_listener);
		
	}

	/**
	 * Declares two fragment-placement callbacks, each taking a view id and a Bundle, plus one that
	 * takes a boolean flag.
	 */
	public interface OnsetFragmentListener {
		public void setLeftFragment(int viewID, Bundle b);

		public void setRightFragment(int viewID, Bundle b);

		public void onHideShowDoctorProf(boolean isDataInserted);
	}

}
