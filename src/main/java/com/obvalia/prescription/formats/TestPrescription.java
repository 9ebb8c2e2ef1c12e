/*
 * Builds one test row at the top of the prescription container and keeps a Test object behind it.
 * The test name is shown as the title; directions and other notes are editable and are copied back
 * into the same Test by toJSON. Closing removes the row, reports the test id and clears the note
 * if it is left alone.
 */
package com.obvalia.prescription.formats;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.prescription.R;
import com.obvalia.prescription.dto.Test;
import com.obvalia.prescription.util.AppUtil;

public class TestPrescription extends PrescriptionFormatsBaseClass implements View.OnClickListener {
    View testView;
    LinearLayout prescriptionContainer;
    Activity mActivity;
    private Test test;
    private EditText etDirections,etOtherNotes;
    private Button bt_test_close;
    /**
     * Same callback the base class stores; used to report the test id on close.
     */
    PrescriptionFormatsCallback callback = null;
    public TestPrescription(Activity mActivity, LinearLayout prescriptionContainer, Test test,View dropMedHereView,PrescriptionFormatsCallback callback) {
        super(mActivity,prescriptionContainer,dropMedHereView,callback);
        this.mActivity = mActivity;
        this.prescriptionContainer = prescriptionContainer;
        this.test = test;
        this.callback = callback;
        generateTestView();
    }

    private void generateTestView() {
        testView = mActivity.getLayoutInflater().inflate(R.layout.prescription_test_format, null);
        bt_test_close = (Button) testView.findViewById(R.id.bt_test_close);
        AppUtil.increaseTouchArea((View) bt_test_close.getParent(), bt_test_close, 5, 5, 5, 5);
        bt_test_close.setOnClickListener(this);
        // The row is attached before the field lookups; setData and the hints use etDirections and
        // etOtherNotes, so they must follow those lookups.
        addPrescriptionFormatView(testView);
        etDirections = (EditText)testView.findViewById(R.id.directions_et);
        etOtherNotes = (EditText)testView.findViewById(R.id.other_notes_et);
        // The tag maps the view back to this object.
        testView.setTag(this);
        setData();
        ifPhoneSetHintText();
    }

    private void ifPhoneSetHintText() {
        if(AppUtil.checkIfPhone(mActivity)){
            AppUtil.setHint(etOtherNotes,R.string.other_notes);
            AppUtil.setHint(etDirections,R.string.directions);
        }
    }

    private void setData() {
        TextView textView = (TextView)testView.findViewById(R.id.tv_title);
        textView.setText(test.getTest_name());
        etDirections.setText(test.getDirections());
        etOtherNotes.setText(test.getOther_notes());

    }

    @Override
    public void onClick(View v) {
        // Removal comes first so the following check sees only the remaining children.
        prescriptionContainer.removeView(testView);
        callback.onFormatRemoved(test.getId());
        checkIfIsOnlyNoteViewPresent();
    }
    public Test toJSON(){
        test.setDirections(AppUtil.getText(etDirections));
        test.setOther_notes(AppUtil.getText(etOtherNotes));
        return test;
    }

    public Test getTest(){
        return test;
    }
}
