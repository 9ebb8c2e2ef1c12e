/*
 * Key names for a medical supply prescription, added to the inherited common keys.
 */
package com.obvalia.prescription.formats.json;

public class MedicalSupplyPrescriptionJsonKeys extends
		BasePrescriptionJsonKeys {
	public static final String medical_supply_name = "medical_supply_name";
	public static final String dispence_quantity = "dispence_quantity";
	public static final String dispense_unit = "dispense_unit";
	/**
	 * Hides the inherited other_notes with identical text, so both names give one key.
	 */
	public static final String other_notes = "other_notes";
}
