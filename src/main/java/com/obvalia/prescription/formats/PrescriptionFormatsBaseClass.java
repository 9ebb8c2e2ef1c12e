/*
 * Holds what every prescription row shares: the activity, the container, a drop-target view and
 * the callback, plus a timestamp taken when the row is created. Medicine and test rows go in at
 * index 0, while the note row is appended, so the note ends up below them. Adding the first row
 * into an empty container creates the note first. After a row is removed,
 * checkIfIsOnlyNoteViewPresent clears the container when only the note remains.
 */
package com.obvalia.prescription.formats;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.CustomLogs;

public class PrescriptionFormatsBaseClass {
    Activity mActivity;
    LinearLayout prescriptionContainer;
    View dropMedHereView;
    /**
     * Creation time as formatted by AppUtil; it is reset again after a note is created.
     */
    String dropped_time;
    private final String TAG = "PrescriptionFormatsBaseClass";

    PrescriptionFormatsCallback callback;
    public PrescriptionFormatsBaseClass(Activity mActivity, LinearLayout prescriptionContainer, View dropMedHereView,PrescriptionFormatsCallback callback) {
        setDropped_time(AppUtil.getyyyyMMddHHmmssSSS());// record the time the format was created
        this.mActivity = mActivity;
        this.prescriptionContainer = prescriptionContainer;
        this.dropMedHereView = dropMedHereView;
        this.callback = callback;
    }

    public String getDropped_time() {
        return dropped_time;
    }

    public void setDropped_time(String dropped_time) {
        this.dropped_time = dropped_time;
    }

    private void addView(View formatView,int index){
        CustomLogs.printLog(TAG, "------------- Before Add View " + System.currentTimeMillis());
        // Any non-negative index inserts at the top, not at that index; a negative one appends.
        if(index >=0){
            prescriptionContainer.addView(formatView,0);
        }else{
            prescriptionContainer.addView(formatView);
        }

        CustomLogs.printLog(TAG, "------------- After Add View " + System.currentTimeMillis());
    }

    private void setDropMedHereViewVisibility(int visibility) {
        dropMedHereView.setVisibility(visibility);
    }

    public void addPrescriptionFormatView(View formatView) {

        // Any child counts as the note here, so a note row is created only when the container is
        // empty.
        if(!isNoteViewAdded()) addNoteView();

        addView(formatView,0);
    }
    public void addPrescriptionFormatViewOfNote(View formatView) {
        addView(formatView,-1);
    }
    private boolean isNoteViewAdded(){
        if(prescriptionContainer.getChildCount()>0){
            return true;
        }
        return false;
    }

    public void addNoteView() {
        new NotePrescription(mActivity, prescriptionContainer, dropMedHereView,callback);
        // Runs on the row that triggered it, so that row's dropped_time is taken after the note
        // has been built.
        setDropped_time(AppUtil.getyyyyMMddHHmmssSSS());
    }
    /**
     * Call this after a removal. If the only child left is the note, the container is cleared
     * and the callback told.
     */
    public void checkIfIsOnlyNoteViewPresent(){
        if(prescriptionContainer.getChildCount()==1
                && prescriptionContainer.getChildAt(0).getTag() instanceof NotePrescription){
            prescriptionContainer.removeAllViews();
            callback.onAllViewsRemoved();
        }
    }

    public interface PrescriptionFormatsCallback{
        public void onAllViewsRemoved();
        public void onFormatRemoved(int id);
    }
}
