/*
 * Shows one test entry's name, directions and notes in a title-less dialog and lets the user close
 * it, edit it, delete it after a confirmation, or add it to the current prescription. Arguments
 * from newInstance carry the id and two flags. onStart wires the views, then setUpTestFragment
 * reads the arguments and starts GetTestDetailTask, whose result fills the text views. Editing
 * opens EditMedicineActivity for a result, and RESULT_OK reloads the host's loaders and dismisses.
 * The delete confirmation runs DeleteTestTask, which dismisses only on success.
 */
package com.obvalia.tablet.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

public class DialogTestInfo extends DialogFragment implements
		View.OnClickListener {
	private View mView = null;
	private HomeActivity mActivity = null;
	private LinearLayout llManuallyAddedMedicineOr = null;
	private RelativeLayout rlShowDeleteLayout = null;
	private View addInCurrentPrescription = null;
	/**
	 * Stays -1 until setUpTestFragment reads "medicine_id"; the query only starts when the value
	 * read is not -1.
	 */
	private long lTestId = -1;
	private boolean isManuallyAdded;
	/**
	 * When this and isManuallyAdded are both true, edit and delete are refused with a toast.
	 */
	private boolean isAddedInCurrentPrescription;
	private final String TAG = "DialogSupplyInfo";
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult, so the two must stay
	 * equal.
	 */
	private static final int REQ_CODE_TEST_DIALOG = 786;

	/**
	 * Android recreates fragments through a public no-argument constructor and restores the
	 * arguments itself.
	 */
	public DialogTestInfo() {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a HomeActivity, or this cast throws; the add action calls
		// addMedInfoInCurrentPrescription on it.
		mActivity = (HomeActivity) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature only works before the dialog's content is set, so it has to happen here,
		// before the view is attached.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_dialog_test, container,
				false);

		return mView;
	}

	/**
	 * Return an instance of DialogTestInfo
	 * 
	 * @param bun
	 * 
	 * @return DialogFragment
	 */
	public static DialogFragment newInstance(Bundle bun) {
		DialogFragment frag = new DialogTestInfo();
		frag.setArguments(bun);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so listeners are rewired and the detail is queried again each time
		// the dialog becomes visible.
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Width is screen width minus 150 pixels, e.g. a 1280 px wide screen gives a 1130 px
		// dialog; the height already in the window attributes is passed back unchanged.
		int dialogWidth = displayMetrics.widthPixels - 150;// specify a value

		// layout params object - copy from original layout params
		WindowManager.LayoutParams layoutParams = getDialog()
				.getWindow().getAttributes();

		// set new width, keep the current height
		getDialog().getWindow().setLayout(dialogWidth, layoutParams.height);
	}

	private void initViews() {
		llManuallyAddedMedicineOr = (LinearLayout) mView
				.findViewById(R.id.ll_manually_added_test_or);
		rlShowDeleteLayout = (RelativeLayout) mView
				.findViewById(R.id.rl_dialog_test_or);
		View iv_dialog_info_delete_medicine = mView
				.findViewById(R.id.iv_dialog_info_delete_medicine);
		iv_dialog_info_delete_medicine.setOnClickListener(this);
		View iv_dialog_info_edit_medicine = mView
				.findViewById(R.id.iv_dialog_info_edit_medicine);
		iv_dialog_info_edit_medicine.setOnClickListener(this);
		mView.findViewById(R.id.ll_dialog_cancel).setOnClickListener(this);
		mView.findViewById(R.id.ll_dialog_delete).setOnClickListener(this);
		View cross_imageFDMI = mView.findViewById(R.id.cross_imageFDMI);
		cross_imageFDMI.setOnClickListener(this);
		addInCurrentPrescription = mView
				.findViewById(R.id.rl_add_in_prescription);
		mView.findViewById(R.id.ll_add_in_curr_pres).setOnClickListener(this);
		// The add panel starts visible; the delete button swaps it for the confirmation panel and
		// cancel swaps them back.
		addInCurrentPrescription.setVisibility(View.VISIBLE);
		// Must follow the findViewById calls, because it sets the visibility of
		// llManuallyAddedMedicineOr.
		setUpTestFragment();

		// The dimension is converted to pixels and truncated, then used as the extra margin on all
		// four sides of the close, edit and delete icons, each passed with its parent view.
		int dim = (int) getResources().getDimension(R.dimen.v15dp);
		AppUtil.increaseTouchArea((View) cross_imageFDMI.getParent(),
				cross_imageFDMI, dim, dim, dim, dim);
		AppUtil.increaseTouchArea(
				(View) iv_dialog_info_edit_medicine.getParent(),
				iv_dialog_info_edit_medicine, dim, dim, dim, dim);
		AppUtil.increaseTouchArea(
				(View) iv_dialog_info_delete_medicine.getParent(),
				iv_dialog_info_delete_medicine, dim, dim, dim, dim);
	}

	/**
	 * Read the arguments and start loading the test detail
	 */
	private void setUpTestFragment() {
		// These keys match the ones FrequentMedicineFragment.onMedicineLongClick puts in the
		// bundle.
		Bundle bun = getArguments();
		isManuallyAdded = bun.getBoolean("is_manually_added");
		isAddedInCurrentPrescription = bun.getBoolean("is_prescription");
		lTestId = bun.getLong("medicine_id");
		if (isManuallyAdded) {
			llManuallyAddedMedicineOr.setVisibility(View.VISIBLE);
		} else {
			llManuallyAddedMedicineOr.setVisibility(View.GONE);
		}
		// The query runs in GetTestDetailTask rather than on the main thread.
		if (lTestId != -1) {
			new GetTestDetailTask(mActivity)
					.execute(Long.valueOf(lTestId));
		} else {
			AppUtil.showToast(mActivity,
					getString(R.string.toast_contact_developer));
		}
	}

	/**
	 * Show medical test detail
	 */
	private void showTestDetail(Cursor c) {
		// Only the first row is read; the task checks for a nonzero count before calling this, and
		// the cursor is closed here once read.
		c.moveToFirst();
		AppUtil.setText(getTextView(R.id.tv_dialog_info_test_name),
				c.getString(c.getColumnIndex("brand_name")));
		AppUtil.setText(getTextView(R.id.tv_dialog_info_test_direction),
				c.getString(c.getColumnIndex("directions")));
		AppUtil.setText(getTextView(R.id.tv_dialog_info_test_other_notes),
				c.getString(c.getColumnIndex("other_notes")));
		c.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cross_imageFDMI:// dialog close button
			dismiss();
			break;
		case R.id.iv_dialog_info_edit_medicine:// edit button
			// Both flags true gives a toast; any other combination opens the editor with the
			// category and id.
			if (isAddedInCurrentPrescription && isManuallyAdded) {
				AppUtil.showToast(
						mActivity,
						mActivity
								.getResources()
								.getString(
										R.string.remove_from_current_prescription_to_edit));
			} else {
				Intent editMedicationIntent = new Intent(mActivity,
						EditMedicineActivity.class);
				editMedicationIntent.putExtra("medicine_cat", "test");
				editMedicationIntent.putExtra("medicine_id", lTestId);
				startActivityForResult(editMedicationIntent,
						REQ_CODE_TEST_DIALOG);
			}
			break;
		case R.id.iv_dialog_info_delete_medicine:// delete button
			CustomLogs.printLog(TAG,
					"------  flags " + isManuallyAdded
							+ " " + isAddedInCurrentPrescription);
			// Same rule as edit: both flags true blocks deletion.
			if (isAddedInCurrentPrescription && isManuallyAdded) {
				AppUtil.showToast(
						mActivity,
						mActivity
								.getResources()
								.getString(
										R.string.remove_from_current_prescription_to_delete));
			} else {
				// Deletion needs a yes/no confirmation. The confirm panel replaces the add panel
				// until cancel swaps them back.
				rlShowDeleteLayout.setVisibility(View.VISIBLE);
				addInCurrentPrescription.setVisibility(View.GONE);
			}
			break;
		case R.id.ll_add_in_curr_pres:// add in current prescription
			// The long id is cast to int for the host's method, and the dialog closes right after.
			mActivity.addMedInfoInCurrentPrescription((int) lTestId);
			dismiss();
			break;
		case R.id.ll_dialog_cancel:// No button(delete popup page)
			rlShowDeleteLayout.setVisibility(View.GONE);
			addInCurrentPrescription.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_dialog_delete:// yes button(delete popup page)
			// The dialog stays open until the task reports a deleted row; on failure the
			// confirmation panel stays shown.
			new DeleteTestTask(mActivity)
					.execute(Long.valueOf(lTestId));
			break;
		}
	}

	private TextView getTextView(int tvId) {
		return ((TextView) mView.findViewById(tvId));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_TEST_DIALOG:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Only RESULT_OK reloads and closes; any other result leaves the dialog showing
				// the data it already has.
				AppUtil.resetAllLoaders(getActivity());
				dismiss();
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
	 * Load medical test information from the database
	 */
	private class GetTestDetailTask extends BaseAsyncTask<Long, Void, Cursor> {

		/**
		 * @param mActivity
		 */
		public GetTestDetailTask(Activity mActivity) {
			super(mActivity);
			setProgressMessage(DialogTestInfo.this.getActivity().getResources().getString(
					R.string.loading));
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * 
		 * @param params
		 */
		@Override
		protected Cursor doInBackground(Long... params) {
			super.doInBackground(params);
			// params[0] is the single test id passed by setUpTestFragment.
			return loadTestInfoFromDb(params[0]);
		}

		@Override
		protected void onPostExecute(Cursor c) {
			super.onPostExecute(c);
			// With rows, the cursor goes to showTestDetail, which closes it; with none, it is
			// closed here after the toast.
			if (c.getCount() > 0)
				showTestDetail(c);
			else {
				AppUtil.showToast(DialogTestInfo.this.mActivity,
						getString(R.string.toast_contact_developer));
				c.close();
			}
		}

		private Cursor loadTestInfoFromDb(long medicineId) {
			String[] projection = { "_id", "cat_name",
					"newly_medicne", "brand_name", "directions",
					"other_notes" };
			// The item URI is the medicine content URI with "/" and the id appended, so the query
			// targets one row.
			Uri medicineUri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI
					+ "/" + medicineId);
			return DialogTestInfo.this.mActivity.getContentResolver().query(medicineUri,
					projection, null, null, null);
		}
	}

	/**
	 * Delete medical test
	 */
	private class DeleteTestTask extends

	BaseAsyncTask<Long, Void, Boolean> {

		public DeleteTestTask(Activity mActivity) {
			super(mActivity);
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			Uri medicineUri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI
					+ "/" + params[0]);

			// ContentResolver.delete returns the number of rows removed; any count above zero
			// counts as success.
			int rowsDeleted = DialogTestInfo.this.mActivity.getContentResolver().delete(medicineUri,
					null, null);
			if (rowsDeleted > 0) {
				return true;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				AppUtil.showToast(DialogTestInfo.this.mActivity,
						getString(R.string.supply_delete_success));
				dismiss();
			} else {
				AppUtil.showToast(DialogTestInfo.this.mActivity,
						getString(R.string.toast_contact_developer));
			}
		}
	}

}
