/*
 * JSON key names for fields common to prescriptions; the medicine, supply and test key classes
 * extend it.
 */
package com.obvalia.prescription.formats.json;

public class BasePrescriptionJsonKeys {
	public static final String id = "id";
	public static final String other_notes = "other_notes";
	public static final String prescription_created_at = "prescription_created_at";
	public static final String directions = "directions";
}
