/*
 * Pairs a prescription id with a date string. The one-argument constructor fills the date by
 * passing AppUtil.getyyyyMMddHHmmssSSS() through getCreatedAtInDisplayFormat. The empty
 * constructor leaves both fields null.
 */
package com.obvalia.prescription.dto;

import com.obvalia.prescription.util.AppUtil;

public class PrescriptionDetails {
	private String prescription_id;
	private String prescription_date;

	public PrescriptionDetails() {
	}

	public PrescriptionDetails(String id) {
		setPrescription_id(id);
		setPrescription_date(AppUtil
				.getCreatedAtInDisplayFormat(AppUtil.getyyyyMMddHHmmssSSS()));
	}

	public String getPrescription_id() {
		return prescription_id;
	}

	public void setPrescription_id(String prescription_id) {
		this.prescription_id = prescription_id;
	}

	public String getPrescription_date() {
		return prescription_date;
	}

	public void setPrescription_date(String prescription_date) {
		this.prescription_date = prescription_date;
	}
}
