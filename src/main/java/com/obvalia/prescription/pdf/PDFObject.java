/*
 * Bundles everything one PDF needs into a single object that GeneratePdfDataObject builds and
 * CreatePDF reads; each field is null until its setter runs, and the getters return the stored
 * objects themselves.
 */
package com.obvalia.prescription.pdf;

import com.obvalia.prescription.dto.Doctor;
import com.obvalia.prescription.dto.Patient;
import com.obvalia.prescription.dto.PrescriptionDetails;

import java.util.ArrayList;

/**
 * All that one printed prescription holds: the doctor, the patient, the items in order and the
 * prescription's number and date.
 */
public class PDFObject {
	private Doctor doctor;
	private Patient patient;
	/**
	 * Typed as Object because it mixes item kinds, so a reader has to test each element's class
	 * before casting.
	 */
	private ArrayList<Object> genericPrescriptions;
	private PrescriptionDetails prescriptionDetails;

	public Doctor getDoctor() {
		return doctor;
	}

	public void setDoctor(Doctor doctor) {
		this.doctor = doctor;
	}

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public ArrayList<Object> getGenericPrescriptions() {
		return genericPrescriptions;
	}

	public void setGenericPrescriptions(ArrayList<Object> genericPrescriptions) {
		this.genericPrescriptions = genericPrescriptions;
	}

	public PrescriptionDetails getPrescriptionDetails() {
		return prescriptionDetails;
	}

	public void setPrescriptionDetails(PrescriptionDetails prescriptionDetails) {
		this.prescriptionDetails = prescriptionDetails;
	}
}
