/*
 * Shows one medical supply's name, directions and notes in a dialog, loaded by id through the
 * medicine content URI on a background task. newInstance stores the caller's bundle, and each
 * onStart reads the flags and id from it, starts the load and routes every button to onClick. The
 * user can add the supply to the current prescription through HomeActivity, or open
 * EditMedicineActivity in the medical supply category, which refreshes the loaders and closes the
 * dialog on success. The user can also confirm a delete that runs on a second task. Edit and
 * delete are refused when the supply is both manually added and in the current prescription.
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

/**
 * This class show the basic information related to medical supply on click of ith in list of supplies
 */
public class DialogSupplyInfo extends DialogFragment implements View.OnClickListener {
    /**
     * Request code for the edit activity, matched in onActivityResult.
     */
    private static final int REQ_CODE_SUPPLY_DIALOG = 234;
    private final String TAG = "DialogSupplyInfo";
    private View mView = null;


    /**
     * Host activity, set in onAttach and used for toasts, the content resolver and adding to the
     * prescription.
     */
    private HomeActivity mActivity = null;
    /**
     * Both flags are read from the arguments; when both are true, edit and delete are refused.
     */
    private boolean isManuallyAdded, isAddedInCurrentPrescription;
    private LinearLayout llManuallyAddedMedicineOr = null;
    private RelativeLayout rlShowDeleteLayout = null;
    private View addInCurrentPrescription = null;

    /**
     * Id of the shown supply; -1 skips the load and shows a toast.
     */
    private long lMedicalSupplyId = -1;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Precondition: the host must be a HomeActivity, or this cast throws ClassCastException.
        mActivity = (HomeActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is set on the window.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dialog_supply_info, container, false);
        return mView;
    }

    /**
     * This method can be called from any Activity which wants to show this dialog.
     *
     * @param bundle is {@link Bundle} which contains the required information to show additional
     *               additional information dialog
     * @return {@link DialogFragment}
     */
    public static DialogFragment newInstance(Bundle bundle) {
        // The bundle is kept as the fragment's arguments and read back on each onStart.
        DialogFragment frag = new DialogSupplyInfo();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from the edit activity binds the listeners again and
        // reloads the details.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Size the dialog width relative to the screen, keeping its current height
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // For example, a 1280 px wide screen with the dimension resolving to 300 px gives a 980 px
        // wide dialog.
        int width = (int) (displayMetrics.widthPixels-getResources().getDimension(R.dimen.v150dp));
        WindowManager.LayoutParams wmlp = getDialog().getWindow().getAttributes();
        // setLayout accepts pixel sizes as well as the MATCH_PARENT and WRAP_CONTENT constants, so
        // whatever height the window already holds is kept unchanged.
        int height = wmlp.height;
        getDialog().getWindow().setLayout(width,height);
    }

    /**
     * This method initializes the views and shows the info of the selected supply
     */
    private void initViews() {

        llManuallyAddedMedicineOr = (LinearLayout) mView.findViewById(R.id.ll_manually_added_supply_or);
        rlShowDeleteLayout = (RelativeLayout) mView.findViewById(R.id.rl_dialog_supply_or);
        View iv_dialog_info_delete_supply = mView.findViewById(R.id.iv_dialog_info_delete_supply);
        iv_dialog_info_delete_supply.setOnClickListener(this);
        View iv_dialog_info_edit_supply = mView.findViewById(R.id.iv_dialog_info_edit_supply);
        iv_dialog_info_edit_supply.setOnClickListener(this);
        mView.findViewById(R.id.ll_dialog_cancel).setOnClickListener(this);
        mView.findViewById(R.id.ll_dialog_delete).setOnClickListener(this);
        View cross_imageFDMI = mView.findViewById(R.id.cross_imageFDMI);
        // The close button goes through onClick like the other buttons, not through a separate
        // listener.
        cross_imageFDMI.setOnClickListener(this);
        addInCurrentPrescription = mView.findViewById(R.id.rl_add_in_prescription);
        mView.findViewById(R.id.ll_add_in_curr_pres).setOnClickListener(this);
        // The add row starts visible; a delete tap swaps it for the confirmation row.
        addInCurrentPrescription.setVisibility(View.VISIBLE);

        // Must run after the lookups above, because it sets the visibility of
        // llManuallyAddedMedicineOr.
        setUpMedicineSupplyFragment();
        int touchPadding = (int) getResources().getDimension(R.dimen.v15dp);
        // Each icon is passed to AppUtil.increaseTouchArea with its parent and the same padding
        // for all four sides.
        AppUtil.increaseTouchArea((View) cross_imageFDMI.getParent(), cross_imageFDMI, touchPadding, touchPadding, touchPadding, touchPadding);
        AppUtil.increaseTouchArea((View) iv_dialog_info_edit_supply.getParent(), iv_dialog_info_edit_supply, touchPadding, touchPadding, touchPadding, touchPadding);
        AppUtil.increaseTouchArea((View) iv_dialog_info_delete_supply.getParent(), iv_dialog_info_delete_supply, touchPadding, touchPadding, touchPadding, touchPadding);

    }


    private void setUpMedicineSupplyFragment() {

        Bundle bundle = getArguments();
        // A missing boolean key reads as false.
        isManuallyAdded = bundle.getBoolean("is_manually_added");
        isAddedInCurrentPrescription = bundle.getBoolean("is_prescription");
        // The supply id is read under the "medicine_id" key; getLong yields 0 when the key is
        // missing, so only an explicit -1 reaches the toast.
        lMedicalSupplyId = bundle.getLong("medicine_id");

        // The row is shown for manually added supplies and removed from the layout for all others.
        if (isManuallyAdded) {
            llManuallyAddedMedicineOr.setVisibility(View.VISIBLE);
        } else {
            llManuallyAddedMedicineOr.setVisibility(View.GONE);
        }

        if (lMedicalSupplyId != -1) {
            // The query runs on the task, and the views are filled in its onPostExecute.
            new GetMedicineSupplyDetailTask(mActivity).execute(lMedicalSupplyId);
        } else {
            AppUtil.showToast(mActivity, getString(R.string.toast_contact_developer));
        }

    }



    /**
     * This method set the medical supply detail in their respective views
     *
     * @param cursor is the {@link Cursor} containing all the detail of the medical supply
     */
    private void showMedicalSupplyDetail(Cursor cursor) {
        // Only the first row is read; onPostExecute calls this only when the count is above zero.
        cursor.moveToFirst();

        AppUtil.setText(getTextView(R.id.tv_dialog_info_supply_name), cursor.getString(cursor.getColumnIndex("brand_name")));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_supply_direction), cursor.getString(cursor.getColumnIndex("directions")));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_supply_other_notes), cursor.getString(cursor.getColumnIndex("other_notes")));

        // This method owns the cursor and closes it after the three fields are set.
        cursor.close();
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {

            case R.id.cross_imageFDMI:
                // Closes the dialog without any database change.
                dismiss();
                break;

            case R.id.iv_dialog_info_edit_supply:
                // Refused only when both flags are true; any other combination opens the editor.
                if (isAddedInCurrentPrescription && isManuallyAdded) {
                    AppUtil.showToast(mActivity, mActivity.getResources().getString(R.string.remove_from_current_prescription_to_edit));
                } else {
                    Intent editMedicationIntent = new Intent(mActivity, EditMedicineActivity.class);
                    editMedicationIntent.putExtra("medicine_cat", "medicalsupply");
                    editMedicationIntent.putExtra("medicine_id", lMedicalSupplyId);
                    // Started from the fragment, so the result returns to this fragment's
                    // onActivityResult with this request code.
                    startActivityForResult(editMedicationIntent, REQ_CODE_SUPPLY_DIALOG);
                }
                break;

            case R.id.iv_dialog_info_delete_supply:
                CustomLogs.printLog(TAG, "------ flags " + isManuallyAdded + " " + isAddedInCurrentPrescription);
                // Same guard as edit; unlike the edit path, a refused delete still leaves the
                // confirmation hidden.
                if (isAddedInCurrentPrescription && isManuallyAdded) {
                    AppUtil.showToast(mActivity, mActivity.getResources().getString(R.string.remove_from_current_prescription_to_delete));
                } else {
                    rlShowDeleteLayout.setVisibility(View.VISIBLE);
                    addInCurrentPrescription.setVisibility(View.GONE);
                }
                break;

            case R.id.ll_add_in_curr_pres:
                // Hands the id to the host as an int, then closes the dialog.
                mActivity.addMedInfoInCurrentPrescription((int) lMedicalSupplyId);
                dismiss();
                break;

            //Remove delete option from UI
            case R.id.ll_dialog_cancel:
                // Hides the confirmation and shows again the add row that the delete tap hid.
                rlShowDeleteLayout.setVisibility(View.GONE);
                addInCurrentPrescription.setVisibility(View.VISIBLE);
                break;

            //Delete the item from database and show Toast message
            case R.id.ll_dialog_delete:
                // The delete runs off the main thread; the dialog closes only when a row was
                // removed.
                new DeleteMedicalSupplyTask(mActivity).execute(lMedicalSupplyId);
                break;
        }
    }

    /**
     * This method return the TextView associated with its id
     *
     * @param tvId is the unique id who identifies a TextView among others
     * @return {@link TextView}
     */
    private TextView getTextView(int tvId) {
        // Looks inside the inflated layout, so it works only after onCreateView has set mView.
        return (TextView) mView.findViewById(tvId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for this request code refreshes the loaders and closes; other results
        // leave the dialog open.
        switch (requestCode) {
            case REQ_CODE_SUPPLY_DIALOG:

                switch (resultCode) {
                    case Activity.RESULT_OK:
                        //reset loaders for updating list
                        AppUtil.resetAllLoaders(getActivity());
                        dismiss();
                        break;
                }
                break;
        }
    }


    /**
     * This {@link AsyncTask} loads the desired medical supply information from the database
     */
    private class GetMedicineSupplyDetailTask extends BaseAsyncTask<Long, Void, Cursor> {

        /**
         * The parameter shadows the outer field; getActivity() below is the fragment's method.
         */
        public GetMedicineSupplyDetailTask(Activity mActivity) {
            super(mActivity);
            setProgressMessage(getActivity().getResources().getString(R.string.loading));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Cursor doInBackground(Long... params) {
            super.doInBackground(params);
            // Queries on the background thread for the first id passed to execute.
            return loadMedicineSupplyInfoFromDb(params[0]);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            // An empty result shows the toast and closes the cursor.
            if(cursor.getCount() > 0) {
                showMedicalSupplyDetail(cursor);
            } else {
                AppUtil.showToast(mActivity, getString(R.string.toast_contact_developer));
                cursor.close();
            }
        }

        private Cursor loadMedicineSupplyInfoFromDb(long lMedicalSupplyId) {

            String[] projection = {"_id",
                    "cat_name",
                    "newly_medicne",
                    "brand_name",
                    "directions",
                    "other_notes"};

            // Uses the same content URI as medicines; with id 7 the URI ends in "/7", and the
            // caller closes the returned cursor.
            Uri medicineUri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/" + lMedicalSupplyId);
            return mActivity.getContentResolver().query(medicineUri, projection, null, null, null);
        }
    }

    /**
     * Deletes the row addressed by the id on a background thread and reports whether anything was
     * removed.
     */
    private class DeleteMedicalSupplyTask extends BaseAsyncTask<Long, Void, Boolean> {

        public DeleteMedicalSupplyTask(Activity mActivity) {
            super(mActivity);
        }

        @Override
        protected Boolean doInBackground(Long... params) {
            Uri medicineUri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/" + params[0]);
            int rowsDeleted = mActivity.getContentResolver().delete(medicineUri, null, null);
            // Any count above zero is success; 0 means no row matched the id.
            return rowsDeleted > 0 ? true : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the dialog stays open with the confirmation row still shown.
            if (result) {
                AppUtil.showToast(mActivity, getString(R.string.supply_delete_success));
                dismiss();
            } else {
                AppUtil.showToast(mActivity, getString(R.string.toast_contact_developer));
            }
        }
    }

}
