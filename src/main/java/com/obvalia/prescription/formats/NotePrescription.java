/*
 * Shows a single free-text note row, appended to the end of the prescription container, backed by
 * the Note it edits. The base class creates one when a medicine or test row is added to an empty
 * container. toJSON copies the typed text into the Note and returns it, or returns null when the
 * text is blank; setNote followed by refreshData shows a different Note.
 */
package com.obvalia.prescription.formats;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvalia.prescription.R;
import com.obvalia.prescription.dto.Note;
import com.obvalia.prescription.util.AppUtil;

public class NotePrescription extends PrescriptionFormatsBaseClass implements View.OnClickListener {

    View noteView;
    LinearLayout prescriptionContainer;
    Activity mActivity;
    Note note;

    public NotePrescription(Activity mActivity, LinearLayout prescriptionContainer, View dropMedHereView, PrescriptionFormatsCallback callback) {
        super(mActivity,prescriptionContainer,dropMedHereView,callback);
        this.mActivity = mActivity;
        this.prescriptionContainer = prescriptionContainer;
        this.note = new Note();
        generateNoteView();
    }

    private void generateNoteView() {
        noteView = mActivity.getLayoutInflater().inflate(R.layout.prescription_note_format, null);
        noteView.findViewById(R.id.bt_note_close).setOnClickListener(this);
        addPrescriptionFormatViewOfNote(noteView);
        setData();
        noteView.setTag(this);
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }
    public void refreshData(){
        setData();
    }
    public void setData() {
        EditText editText = (EditText)noteView.findViewById(R.id.et_note);
        editText.setText(note.getNote());
    }
    @Override
    public void onClick(View v) {
        // Only removes the row; unlike the other formats it does not notify any callback.
        prescriptionContainer.removeView(noteView);
    }
    public Note toJSON() {

        EditText editText = (EditText)noteView.findViewById(R.id.et_note);
        String note_value = AppUtil.getText(editText);
        if(note_value!=null && note_value.trim().length()!=0){
            note.setNote(note_value);
            return  note;
        }else{
            return null;
        }

    }


}
