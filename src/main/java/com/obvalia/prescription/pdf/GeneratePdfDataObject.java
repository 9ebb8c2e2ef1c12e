/*
 * Gathers what a prescription PDF needs from the content provider and wraps it in a PDFObject. The
 * doctor row is found by the id kept in preferences, the patient row by patient id, and the item
 * rows by patient and parent prescription id, sorted by created_at and converted by
 * AppUtil.getPrescriptions. All queries run synchronously on the calling thread, and in demo mode
 * the prescription is deleted once read.
 */
package com.obvalia.prescription.pdf;

import android.content.Context;
import android.database.Cursor;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletSharedPreferences;
import com.obvalia.prescription.dto.Doctor;
import com.obvalia.prescription.dto.Patient;
import com.obvalia.prescription.dto.PrescriptionDetails;
import com.obvalia.prescription.util.AppUtil;

import java.util.ArrayList;

public class GeneratePdfDataObject {
	
	private Context context = null;
	private String patient_id;
	private String prescription_id;
	/**
	 * Context used to query the content provider.
	 * Patient Id is passed to get the details of Patients.
	 * Prescription Id is passed to get the prescription details.
	 * @param context
	 * @param patient_id
	 * @param prescription_id
	 */
	public GeneratePdfDataObject(Context context, String patient_id, String prescription_id){
		
		this.context = context;
		this.patient_id = patient_id;
		this.prescription_id = prescription_id;
	}
	
	/**
	 * 1. Get Doctor Details using the doctor id from Preference
	 * 2. Get Patient Details using PatientId and put in PDFObject
	 * 3. Get Prescriptions using PatienId and parent_prescription_id
	 * 
	 */	
	public PDFObject generatePdfDataObject(){
		PDFObject pdfObject = new PDFObject();
		pdfObject.setDoctor(getDoctorDetails());
		// Concatenation turns a null patient_id into the text "null" rather than passing null as a
		// selection argument.
		pdfObject.setPatient(getPatient(""+patient_id));
		pdfObject.setGenericPrescriptions(getPrescriptions(patient_id, prescription_id));
		pdfObject.setPrescriptionDetails(new PrescriptionDetails(prescription_id));
		// In demo mode the prescription is removed once its data has been read
		if (TabletSharedPreferences.getInstance(context).getIsDemoSelected()) {
			// The returned object keeps its data, but a repeated call for this prescription finds
			// no detail rows.
			context.getContentResolver().delete(
					TabletContentProvider.PRESCRIPTION_CONTENT_URI,
					"_id = ?", new String[] { String.valueOf(prescription_id) });
			context.getContentResolver().delete(
					TabletContentProvider.PRESCRIPTION_DETAILS_CONTENT_URI,
					"parent_prescription_id = ?", new String[] { String.valueOf(prescription_id) });
		}
		return pdfObject;
	}

	private Cursor getDoctorDetailCursor() {
		TabletSharedPreferences preferencesInstance = TabletSharedPreferences.getInstance(context);
		// getDoctorId returns a Long; String.valueOf turns a null into the text "null".
		Long lDoctorId = preferencesInstance.getDoctorId();
		String where = "_id=?";
		String[] whereArgs = {String.valueOf(lDoctorId)};
		return context.getContentResolver().query(TabletContentProvider.DOCTOR_CONTENT_URI, null, where, whereArgs, null);
	}
	
	/**
	 * Fills every Doctor field that CreatePDF prints from one row, closing the cursor after the
	 * last read.
	 */
	private Doctor getDoctorDetails() {
		Cursor cursor = getDoctorDetailCursor();
		Doctor mDoctor = new Doctor();

		// A doctor row for the stored id must exist; the reads below assume the cursor sits on it.
		cursor.moveToFirst();
		mDoctor.setF_name(cursor.getString(cursor
				.getColumnIndex("f_name")));
		mDoctor.setM_name(cursor.getString(cursor
				.getColumnIndex("m_name")));
		mDoctor.setL_name(cursor.getString(cursor
				.getColumnIndex("l_name")));
		mDoctor.setDegree(cursor.getString(cursor
				.getColumnIndex("degree")));
		mDoctor.setSpeciality(cursor.getString(cursor
				.getColumnIndex("speciality")));
		// The registration number is read from column "registration_name".
		mDoctor.setReg_number(cursor.getString(cursor
				.getColumnIndex("registration_name")));
		mDoctor.setContact_number(cursor.getString(cursor
				.getColumnIndex("contact_no")));
		mDoctor.setEmail_id(cursor.getString(cursor
				.getColumnIndex("email")));
		mDoctor.setClinic_address(cursor.getString(cursor.getColumnIndex("address")));
		cursor.close();
		return mDoctor;
	}

	private Cursor getPatientCursor(String patient_id) {
		String where = "_id = ?";
		return context.getContentResolver().query(
				TabletContentProvider.PATIENT_CONTENT_URI, 
				null, 
				where, 
				new String[] { patient_id }, null);
	}

	/**
	 * Also reads phone, email, address and note, which the PDF layout in CreatePDF does not print.
	 */
	private Patient getPatient(String patient_id) {
		Cursor cursor = getPatientCursor(patient_id);
		// The patient row must exist; the reads below assume the cursor sits on it.
		cursor.moveToFirst();
		Patient patient = new Patient();
		patient.setfName(
				cursor.getString(
						cursor.getColumnIndex("f_name")));
		patient.setlName(
				cursor.getString(
						cursor.getColumnIndex("l_name")));
		patient.setGender(
				cursor.getString(
						cursor.getColumnIndex("gender")));
		patient.setWeight(cursor.getInt(cursor.getColumnIndex("weight")));
		patient.setbDate(
				AppUtil.getDate(
						cursor.getString(
								cursor.getColumnIndex("b_date"))));
		patient.setPhone(
				cursor.getString(
						cursor.getColumnIndex("contact_number")));
		patient.setEmail(
				cursor.getString(
						cursor.getColumnIndex("email")));
		patient.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		patient.setNote(cursor.getString(cursor.getColumnIndex("add_note")));
		cursor.close();
		return patient;
	}

	
	private Cursor getPrescriptionCursor(String patient_id,
			String prescription_id) {
		// Both ids must match; rows come ordered by created_at, which sets the item numbering in
		// the PDF.
		String where = "patient_id = ?  AND " 
				+ "parent_prescription_id = ? ";
		
		return context.getContentResolver().query(
				TabletContentProvider.PRESCRIPTION_DETAILS_CONTENT_URI,
				null, where, new String[] { patient_id, prescription_id },
				"created_at");
	}

	private ArrayList<Object> getPrescriptions(String patient_id,
			String prescription_id) {
		Cursor cursor = getPrescriptionCursor(patient_id, prescription_id);
		return AppUtil.getPrescriptions(cursor);
	}

}
