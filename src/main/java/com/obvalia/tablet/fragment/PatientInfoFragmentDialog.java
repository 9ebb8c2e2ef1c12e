/*
 * Shows one patient's stored details in a titleless dialog whose size is the screen less fixed
 * margins. After the activity is created, initializeViews binds the value views.
 * setUpPatientFragment then reads "patient_id" from the arguments and starts PatientDetailFromDb,
 * which queries the patient provider and fills the views and the title's gender icon from the
 * first row. That load also stores the row's _id in the patient_id field, which the add row later
 * hands to HomeActivity.onPatientDropListener before dismissing. The medicine edit and delete
 * branches check the two flags, then start EditMedicineActivity or DeleteMedicineTask, and the
 * dialog closes when either succeeds.
 */
package com.obvalia.tablet.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalia.prescription.EditMedicineActivity;
import com.obvalia.prescription.HomeActivity;
import com.obvalia.prescription.R;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseAsyncTask;
import com.obvalia.prescription.util.CustomLogs;
import com.obvalia.prescription.util.Gender;

public class PatientInfoFragmentDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Root of the inflated layout, set in onCreateView. initializeViews, getTextView and
	 * setPatientDetail look views up in it, so onCreateView must have run before any of them.
	 */
	private View mView = null;
	/**
	 * Host activity from onAttach, used for the content resolver, toasts and the edit intent.
	 */
	private HomeActivity mActivity = null;
	private TextView firstName_valPIFD, lastName_valPIFD, gender_valPIFD,
			weight_valPIFD, birthdate_valPIFD, contactNo_valPIFD,
			emailId_valPIFD, address_valPIFD, note_valPIFD;
	private LinearLayout ll_save_to_db;
	private Button cross_imagePIFD;
	private RelativeLayout rlShowDeleteLayout = null;
	private long lMedicineId = -1;
	/**
	 * When both flags are true, the edit and delete branches show a toast and stop; either flag
	 * alone lets them through.
	 */
	private boolean isManuallyAdded, isAddedInCurrentPrescription;
	/**
	 * Request code for EditMedicineActivity; onActivityResult reacts only to results that carry
	 * this code.
	 */
	private static final int REQ_EDIT_MEDICINE = 432;
	private final String TAG = "DialogMedicineInfo";

	private LinearLayout ll_add_medication_to_curr_pres;
	/**
	 * Patient id handed to HomeActivity by the add row. setUpPatientFragment reads the argument
	 * into a local of the same name, so this field is set only in setPatientDetail and stays 0
	 * until the load finishes.
	 */
	private int patient_id;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a HomeActivity.
		this.mActivity = (HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature must be requested before content is added to the window, so it is done
		// here on the freshly built dialog, before the fragment's view is attached.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.patient_info_fragment_dialog,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mView is already inflated when the views are looked up.
		initializeViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Example: on a 1280 by 800 pixel screen where v150dp resolves to 225 px and v50dp to 75
		// px, the window becomes 1055 by 725. Done in onResume, so each return to the foreground
		// applies it again with the current metrics.
		int width = (int) (metrics.widthPixels - getResources().getDimension(
				R.dimen.v150dp));
		int height = (int) (metrics.heightPixels - getResources().getDimension(
				R.dimen.v50dp));

		getDialog().getWindow().setLayout(width, height);
	}

	/**
	 * The bundle is expected to hold an int "patient_id", which setUpPatientFragment reads.
	 */
	public static DialogFragment newInstance(Bundle bundle) {
		DialogFragment frag = new PatientInfoFragmentDialog();
		frag.setArguments(bundle); // need to pass the info at this point
		return frag;
	}

	private void initializeViews() {

		firstName_valPIFD = (TextView) mView
				.findViewById(R.id.firstName_valPIFD);
		lastName_valPIFD = (TextView) mView.findViewById(R.id.lastName_valPIFD);
		gender_valPIFD = (TextView) mView.findViewById(R.id.gender_valPIFD);
		weight_valPIFD = (TextView) mView.findViewById(R.id.weight_valPIFD);
		birthdate_valPIFD = (TextView) mView
				.findViewById(R.id.birthdate_valPIFD);
		contactNo_valPIFD = (TextView) mView
				.findViewById(R.id.contactNo_valPIFD);
		emailId_valPIFD = (TextView) mView.findViewById(R.id.emailId_valPIFD);
		address_valPIFD = (TextView) mView.findViewById(R.id.address_valPIFD);
		note_valPIFD = (TextView) mView.findViewById(R.id.note_valPIFD);
		ll_save_to_db = (LinearLayout) mView.findViewById(R.id.ll_save_to_db);
		cross_imagePIFD = (Button) mView.findViewById(R.id.cross_imagePIFD);
		cross_imagePIFD.setOnClickListener(this);

		mView.findViewById(R.id.ll_add_medication_to_curr_pres).setOnClickListener(this);

		ll_add_medication_to_curr_pres = (LinearLayout) mView
				.findViewById(R.id.ll_save_to_db);

		TextView tvAddInCurrPres = (TextView) mView
				.findViewById(R.id.tv_add_in_curr_pres);
		tvAddInCurrPres.setText("Add in prescription");

		ll_save_to_db.setVisibility(View.GONE);

		// The load starts only after every value view is bound, because setPatientDetail writes
		// into them when the load completes.
		setUpPatientFragment();
		
		// Widens the close button's touch target by v15dp on each side, through its parent view.
		int touchPadding = (int)getResources().getDimension(R.dimen.v15dp);
		AppUtil.increaseTouchArea((View)cross_imagePIFD.getParent(), cross_imagePIFD,touchPadding, touchPadding, touchPadding, touchPadding);

	}

	private void setUpPatientFragment() {
		// A missing key yields 0, not -1, so a query for _id "0" still runs; only an explicit -1
		// shows the toast instead. The id is sent as a string because the query binds it as a
		// selection argument.
		int patient_id = getArguments().getInt("patient_id", 0);
		if (patient_id != -1) {
			new PatientDetailFromDb(mActivity).execute(patient_id + "");
		} else {
			AppUtil.showToast(mActivity,
					getString(R.string.toast_contact_developer));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_dialog_info_edit_medicine:

			// Edit medicine item
			if (isAddedInCurrentPrescription && isManuallyAdded) {
				AppUtil.showToast(
						mActivity,
						mActivity
								.getResources()
								.getString(
										R.string.remove_from_current_prescription_to_edit));
				return;
			}

			Intent editMedicationIntent = new Intent(mActivity,
					EditMedicineActivity.class);
			editMedicationIntent.putExtra("medicine_id", lMedicineId);
			editMedicationIntent.putExtra("medicine_cat", "medicine");
			startActivityForResult(editMedicationIntent, REQ_EDIT_MEDICINE);

			break;

		case R.id.iv_dialog_info_delete_medicine:
			// Delete medicine item
			CustomLogs.printLog(TAG, " flags " + isManuallyAdded + " "
					+ isAddedInCurrentPrescription);

			if (isAddedInCurrentPrescription && isManuallyAdded) {
				AppUtil.showToast(
						mActivity,
						mActivity
								.getResources()
								.getString(
										R.string.remove_from_current_prescription_to_delete));
				return;
			}

			// Shows the confirmation layout; cancel hides it again and delete runs
			// DeleteMedicineTask.
			rlShowDeleteLayout.setVisibility(View.VISIBLE);

			break;

		case R.id.ll_add_medication_to_curr_pres:
			// Uses the patient_id field from the load, so a tap before the load completes passes
			// 0.
			HomeActivity homeActivity=(HomeActivity)getActivity();
			homeActivity.onPatientDropListener(patient_id);
			dismiss();
			break;

		case R.id.ll_dialog_cancel:

			rlShowDeleteLayout.setVisibility(View.GONE);
			break;
		case R.id.ll_dialog_delete:

			// The dialog stays open until the task reports back and dismisses only on success.
			new DeleteMedicineTask(mActivity).execute(lMedicineId);

			break;

		case R.id.cross_imagePIFD:
			dismiss();
			break;

		}
	}

	public String getGenderLabel(String gender) {
		// Case-insensitive: "m" and "M" give Male, and any other value, the empty string included,
		// gives Female.
		return (gender.equalsIgnoreCase("m")) ? "Male" : "Female";
	}

	private TextView getTextView(int tvId) {
		return (TextView) mView.findViewById(tvId);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_EDIT_MEDICINE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Only a successful edit closes the dialog; any other result leaves it showing.
				dismiss();
				break;
			}
			break;
		}
	}

	private class DeleteMedicineTask extends BaseAsyncTask<Long, Void, Boolean> {

		public DeleteMedicineTask(Activity mActivity) {
			super(mActivity);
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			// Row URI is the medicine content URI, then "/" and the id; for example, id 12 gives
			// the base URI followed by "/12".
			Uri medicineUri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI
					+ "/" + params[0]);

			int rowsDeleted = PatientInfoFragmentDialog.this.mActivity.getContentResolver().delete(
					medicineUri, null, null);

			// True when the provider reports at least one removed row; zero rows means nothing
			// matched that id.
			if (rowsDeleted > 0) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success the dialog shows a toast and closes; on failure it shows a toast and
			// stays open.
			if (result) {
				AppUtil.showToast(PatientInfoFragmentDialog.this.mActivity,
						getString(R.string.medicine_delete_success));
				dismiss();
			} else {
				AppUtil.showToast(PatientInfoFragmentDialog.this.mActivity,
						getString(R.string.toast_contact_developer));
			}
		}
	}

	private class PatientDetailFromDb extends BaseAsyncTask<String, Void, Cursor> {

		public PatientDetailFromDb(Activity mActivity) {
			super(mActivity);
			setProgressMessage(getString(R.string.loading));
		}

		@Override
		protected Cursor doInBackground(String... params) {
		
			String where = "_id = ?";

			return PatientInfoFragmentDialog.this.mActivity.getContentResolver().query(TabletContentProvider.PATIENT_CONTENT_URI, null, where,
					new String[] { params[0] }, null);
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			super.onPostExecute(cursor);

			// An empty result leaves the views at their layout defaults. The cursor is closed in
			// either case.
			if (cursor.getCount() > 0) {
				setPatientDetail(cursor);
			}
			cursor.close();
		}

		private void setPatientDetail(Cursor cursor) {
			 // Only the first row is read.
			 cursor.moveToFirst();
			TextView textView = (TextView) mView.findViewById(R.id.tv_title);
			String gender = cursor.getString(cursor.getColumnIndex("gender"));
			
		
			Drawable img = getActivity().getResources().getDrawable(
					R.drawable.male_dark);
			
			// The icon uses a case-sensitive match against Gender.MALE's value, while the label
			// below uses getGenderLabel's "m" test, so the two are decided separately. Any value
			// that does not match gets the female icon.
			if(Gender.MALE.getGender().equals(gender)){
				textView.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
					null); 
			}else{
				 img = getActivity().getResources().getDrawable(
						 R.drawable.female_dark);
				 textView.setCompoundDrawablesWithIntrinsicBounds(img, null, null,
						 null);
			}
			
			
			patient_id = cursor.getInt(cursor.getColumnIndex("_id"));
			AppUtil.setText(firstName_valPIFD, cursor.getString(cursor.getColumnIndex("f_name")));
			AppUtil.setText(lastName_valPIFD, cursor.getString(cursor.getColumnIndex("l_name")));		
			AppUtil.setText(gender_valPIFD, 
					getGenderLabel(cursor.getString(cursor.getColumnIndex("gender"))));		
			String weight = cursor.getString(cursor.getColumnIndex("weight"));
			// The unit is appended as text; a null weight becomes "null kgs" through Java string
			// concatenation.
			AppUtil.setText(weight_valPIFD, weight + " kgs");		
			AppUtil.setText(birthdate_valPIFD, cursor.getString(cursor.getColumnIndex("b_date")));		
			AppUtil.setText(contactNo_valPIFD, cursor.getString(cursor.getColumnIndex("contact_number")));		
			AppUtil.setText(emailId_valPIFD, cursor.getString(cursor.getColumnIndex("email")));	
			AppUtil.setText(address_valPIFD, cursor.getString(cursor.getColumnIndex("address")));	
			AppUtil.setText(note_valPIFD, cursor.getString(cursor.getColumnIndex("add_note")));
		}
	}

}
