/*
 * Base type for the prescription items (medicine, medical supply and test), holding the id,
 * directions, other notes and creation time that each subclass inherits. The creation time is kept
 * as a plain string and never parsed. medicinePrescribedCount has no SerializedName, so Gson would
 * map it by its field name. The id is the value that MedicalSupplyPrescription reports to its
 * callback when its form is removed.
 */
package com.obvalia.prescription.dto;

import com.google.gson.annotations.SerializedName;

public class Prescription {
	@SerializedName("id")
	private int id;
	@SerializedName("directions")
	private String directions;
	@SerializedName("other_notes")
	private String other_notes;
	@SerializedName("prescription_created_at")
	private String prescription_created_at;
	private int medicinePrescribedCount;

	public int getMedicinePrescribedCount() {
		return medicinePrescribedCount;
	}

	public void setMedicinePrescribedCount(int medicinePrescribedCount) {
		this.medicinePrescribedCount = medicinePrescribedCount;
	}

	public String getPrescription_created_at() {
		return prescription_created_at;
	}

	public void setPrescription_created_at(String prescription_created_at) {
		this.prescription_created_at = prescription_created_at;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDirections() {
		return directions;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public String getOther_notes() {
		return other_notes;
	}

	public void setOther_notes(String other_notes) {
		this.other_notes = other_notes;
	}

}
