package com.obvalia.prescription.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The note line of a prescription. It does not inherit the base keys.
 */
public class Note {
	@SerializedName("special_instruction")
	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
