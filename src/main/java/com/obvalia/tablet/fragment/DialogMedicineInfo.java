/*
 * Shows one medicine's details in a dialog, loaded by id from the content provider on a background
 * task and bound into text views, with the caller's search text highlighted. The caller passes the
 * id, two flags and the search string in the bundle given to newInstance, and each onStart reads
 * them back, starts the load and wires the buttons. From the dialog the user can add the medicine
 * to the current prescription through the host HomeActivity, or open EditMedicineActivity for a
 * result. The user can also confirm a delete, which runs on a second task and closes the dialog
 * when a row is removed. Edit and delete are refused when the medicine is both manually added and
 * in the current prescription.
 */
package com.obvalia.tablet.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obvalia.prescription.EditMedicineActivity;
import com.obvalia.prescription.HomeActivity;
import com.obvalia.prescription.R;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseAsyncTask;
import com.obvalia.prescription.util.CustomLogs;

/**
 * This {@link DialogFragment} shows the medicine info on click of any medicine
 */
public class DialogMedicineInfo extends DialogFragment implements View.OnClickListener {

    /**
     * Request code for the edit activity; onActivityResult reacts only to this code.
     */
    private static final int REQ_EDIT_MEDICINE = 432;

    private final String TAG = "DialogMedicineInfo";

    private View mView = null;
    /**
     * Host activity, set in onAttach and used for toasts, the content resolver and adding to the
     * prescription.
     */
    private HomeActivity mActivity = null;

    private LinearLayout llManuallyAddedMedicineOr = null;
    private RelativeLayout rlShowDeleteLayout = null;
    private ImageView iv_dialog_info_edit_medicine;
    private ImageView iv_dialog_info_delete_medicine;
    private Button cross_imageFDMI;
    private View addInCurrentPrescription = null;
    /**
     * Id of the shown row, read from the arguments; -1 skips the load and shows a toast instead.
     */
    private long lMedicineId = -1;
    /**
     * True when the arguments mark the medicine as manually added; together with the prescription
     * flag it blocks edit and delete.
     */
    private boolean isManuallyAdded;
    /**
     * True when the arguments say the medicine is already in the current prescription.
     */
    private boolean isAddedInCurrentPrescription;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Precondition: the host must be a HomeActivity, or this cast throws ClassCastException.
        mActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is set on the window, which
        // DialogFragment does after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dialog_medicine_info, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from the edit activity binds the listeners again and
        // starts a fresh detail load.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Size the dialog relative to the screen
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Width and height shrink by the same dimension; for example, a 1280 x 800 px screen with
        // the dimension resolving to 300 px gives a 980 x 500 px dialog.
        int width = (int) (displayMetrics.widthPixels - getResources().getDimension(R.dimen.v150dp));
        int height = (int) (displayMetrics.heightPixels - getResources().getDimension(R.dimen.v150dp));

        getDialog().getWindow().setLayout(width, height);
    }

    /**
     * This method can be called from any Activity which wants to show this dialog.
     *
     * @param bundle is {@link Bundle} which contains the required information to show additional
     *               additional information dialog
     * @return {@link DialogFragment}
     */
    public static DialogFragment newInstance(Bundle bundle) {
        // Arguments set here are kept by the fragment across recreation, and setUpMedicineFragment
        // reads them back on each onStart.
        DialogFragment frag = new DialogMedicineInfo();
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * This method initializes the views and shows the medication info of the selected medicine
     */
    private void initViews() {

        llManuallyAddedMedicineOr = (LinearLayout) mView.findViewById(R.id.ll_manually_added_medicine_or);
        iv_dialog_info_edit_medicine = (ImageView) mView.findViewById(R.id.iv_dialog_info_edit_medicine);
        iv_dialog_info_delete_medicine = (ImageView) mView.findViewById(R.id.iv_dialog_info_delete_medicine);

        rlShowDeleteLayout = (RelativeLayout) mView.findViewById(R.id.rl_dialog_medicine_or);
        iv_dialog_info_delete_medicine.setOnClickListener(this);
        iv_dialog_info_edit_medicine.setOnClickListener(this);
        mView.findViewById(R.id.ll_dialog_cancel).setOnClickListener(this);
        mView.findViewById(R.id.ll_dialog_delete).setOnClickListener(this);

        cross_imageFDMI = (Button) mView.findViewById(R.id.cross_imageFDMI);
        cross_imageFDMI.setVisibility(View.VISIBLE);
        cross_imageFDMI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without touching the database.
                dismiss();
            }
        });

        addInCurrentPrescription = mView.findViewById(R.id.rl_add_in_prescription);
        mView.findViewById(R.id.ll_add_in_curr_pres).setOnClickListener(this);

        // The add row starts visible; tapping delete hides it and shows the confirmation row in
        // its place.
        addInCurrentPrescription.setVisibility(View.VISIBLE);

        // Must run after the lookups above, because it changes the visibility of those views.
        setUpMedicineFragment();

        int touchPadding = (int) getResources().getDimension(R.dimen.v15dp);
        // Each of the three icons is passed to AppUtil.increaseTouchArea with its parent and the
        // same padding for all four sides.
        AppUtil.increaseTouchArea((View) cross_imageFDMI.getParent(), cross_imageFDMI, touchPadding, touchPadding, touchPadding, touchPadding);
        AppUtil.increaseTouchArea((View) iv_dialog_info_edit_medicine.getParent(), iv_dialog_info_edit_medicine, touchPadding, touchPadding, touchPadding, touchPadding);
        AppUtil.increaseTouchArea((View) iv_dialog_info_delete_medicine.getParent(), iv_dialog_info_delete_medicine, touchPadding, touchPadding, touchPadding, touchPadding);
    }

    private void setUpMedicineFragment() {
        Bundle bundle = getArguments();
        // A missing boolean key reads as false.
        isManuallyAdded = bundle.getBoolean("is_manually_added");
        isAddedInCurrentPrescription = bundle.getBoolean("is_prescription");
        // getLong yields 0 for a missing key, so only an explicit -1 takes the toast branch below.
        lMedicineId = bundle.getLong("medicine_id");

        // The row is made visible in both branches; a medicine that is not manually added also
        // loses its edit and delete icons, leaving close and add.
        if (isManuallyAdded) {
            llManuallyAddedMedicineOr.setVisibility(View.VISIBLE);
        } else {
            llManuallyAddedMedicineOr.setVisibility(View.VISIBLE);
            iv_dialog_info_edit_medicine.setVisibility(View.GONE);
            iv_dialog_info_delete_medicine.setVisibility(View.GONE);
            cross_imageFDMI.setVisibility(View.VISIBLE);
        }

        if (lMedicineId != -1) {

            // The query runs on the task, and onPostExecute fills the views on the main thread.
            new GetMedicineDetailTask(getActivity()).execute(lMedicineId);
        } else {
            AppUtil.showToast(mActivity, getString(R.string.toast_contact_developer));
        }
    }

    /**
     * This method set the medicine detail in their respective views
     *
     * @param cursor is the {@link Cursor} containing all the detail of the medicine
     */
    private void showMedicineDetail(Cursor cursor) {
        // Only the first row is read; onPostExecute calls this only when the count is above zero.
        cursor.moveToFirst();

        // Highlighting is applied to the brand name, generic name, contents and pharm class, not
        // to the other fields.
        String textToHighlight = getArguments().getString("medicineSearchString");
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_ndc), cursor.getString(cursor.getColumnIndex("product_ndc")));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_brand_name), AppUtil.highlightText(cursor.getString(cursor.getColumnIndex("brand_name")), textToHighlight));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_brand_suffix), cursor.getString(cursor.getColumnIndex("brand_stuff")));
        // The strength text is built by createStrength from the mg and unit columns.
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_strength), AppUtil.createStrength(cursor.getString(cursor.getColumnIndex("mg")), cursor.getString(cursor.getColumnIndex("unit"))));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_generic_name), AppUtil.highlightText(cursor.getString(cursor.getColumnIndex("generic_name")), textToHighlight));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_form), cursor.getString(cursor.getColumnIndex("form")));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_manufacturer), cursor.getString(cursor.getColumnIndex("company")));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_contents), AppUtil.highlightText(cursor.getString(cursor.getColumnIndex("content")), textToHighlight));
        AppUtil.setText(getTextView(R.id.tv_dialog_info_medicine_pharm_classes), AppUtil.highlightText(cursor.getString(cursor.getColumnIndex("pharm_class")), textToHighlight));
        // This method owns the cursor and closes it once the values are copied into the views.
        cursor.close();
    }

    /**
     * This method handles all the click events inside this dialog
     *
     * @param v is a {@link View} who's unique id identifies it among the clicked view
     */
    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_info_edit_medicine:
                // Edit is refused only when both flags are true; a manually added medicine that is
                // not in the prescription still opens the editor.
                if (isAddedInCurrentPrescription && isManuallyAdded) {
                    AppUtil.showToast(mActivity, mActivity.getResources().getString(R.string.remove_from_current_prescription_to_edit));
                } else {
                    Intent editMedicationIntent = new Intent(mActivity, EditMedicineActivity.class);
                    editMedicationIntent.putExtra("medicine_id", lMedicineId);
                    editMedicationIntent.putExtra("medicine_cat", "medicine");
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(editMedicationIntent, REQ_EDIT_MEDICINE);
                }
                break;

            case R.id.iv_dialog_info_delete_medicine:
                CustomLogs.printLog(TAG, " flags " + isManuallyAdded + " " + isAddedInCurrentPrescription);
                if (isAddedInCurrentPrescription && isManuallyAdded) {
                    AppUtil.showToast(mActivity, mActivity.getResources().getString(R.string.remove_from_current_prescription_to_delete));
                } else {
                    rlShowDeleteLayout.setVisibility(View.VISIBLE);
                    addInCurrentPrescription.setVisibility(View.GONE);
                }
                // Scrolls down in both branches, so the confirmation row is in view when it has
                // been shown.
                AppUtil.scrollToBottom((ScrollView) mView.findViewById(R.id.sv_medicine_dialog));
                break;

            case R.id.ll_add_in_curr_pres:
                // Hands the id to the host as an int, then closes the dialog.
                mActivity.addMedInfoInCurrentPrescription((int) lMedicineId);
                dismiss();
                break;

            //Remove delete option from UI
            case R.id.ll_dialog_cancel:
                // Hides the confirmation and shows again the add-to-prescription row that the
                // delete tap hid.
                rlShowDeleteLayout.setVisibility(View.GONE);
                addInCurrentPrescription.setVisibility(View.VISIBLE);
                // Returns the scroll view to the top once the confirmation is gone.
                AppUtil.scrollToTop((ScrollView) mView.findViewById(R.id.sv_medicine_dialog));
                break;

            //Delete the item from database and show Toast message
            case R.id.ll_dialog_delete:
                // The delete runs off the main thread; the dialog closes only if a row was
                // removed.
                new DeleteMedicineTask(mActivity).execute(lMedicineId);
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
        // Only RESULT_OK from the edit activity refreshes and closes; any other result leaves the
        // dialog open.
        switch (requestCode) {
            case REQ_EDIT_MEDICINE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // Restarts the activity's loaders so its lists pick up the edited row
                        // before the dialog closes.
                        AppUtil.resetAllLoaders(getActivity());
                        dismiss();
                        break;
                }
                break;
        }
    }

    /**
     * This {@link AsyncTask} loads the desired medicine information from the database
     */
    private class GetMedicineDetailTask extends BaseAsyncTask<Long, Void, Cursor> {

        /**
         * The parameter shadows the outer field; getActivity() here is the fragment's method,
         * reached through the enclosing instance.
         */
        public GetMedicineDetailTask(Context mActivity) {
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
            return loadMedicineInfoFromDb(params[0]);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            super.onPostExecute(cursor);
            // An empty result, such as an id with no row, shows the toast and closes the cursor.
            if(cursor.getCount() > 0) {
                showMedicineDetail(cursor);
            } else {
                AppUtil.showToast(mActivity, getString(R.string.toast_contact_developer));
                cursor.close();
            }
        }

        private Cursor loadMedicineInfoFromDb(long lMedicineId) {

            String[] projection = {"_id",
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
                    "pharm_class",
                    "unit"};

            // With id 42 the URI is MEDICINE_CONTENT_URI followed by "/42"; the caller takes
            // ownership of the returned cursor and closes it.
            Uri medicineUri = Uri.parse(TabletContentProvider.MEDICINE_CONTENT_URI + "/" + lMedicineId);
            return mActivity.getContentResolver().query(medicineUri, projection, null, null, null);
        }
    }

    /**
     * Deletes the row addressed by the id on a background thread and reports whether any row was
     * removed.
     */
    private class DeleteMedicineTask extends BaseAsyncTask<Long, Void, Boolean> {

        public DeleteMedicineTask(Activity mActivity) {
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
                AppUtil.showToast(mActivity, getString(R.string.medicine_delete_success));
                dismiss();
            } else {
                AppUtil.showToast(mActivity, getString(R.string.toast_contact_developer));
            }
        }
    }
}
