/*
 * Key names for a medicine prescription: drug identity, strength, dose, timing, duration and
 * dispensing, on top of the inherited common keys.
 */
package com.obvalia.prescription.formats.json;

public class MedicinePrescriptionJsonKeys extends
		BasePrescriptionJsonKeys {
	public static final String brand_name = "brand_name";
	public static final String brand_suffix = "brand_suffix";
	public static final String form = "form";
	public static final String unit = "unit";
	public static final String mg = "mg";
	public static final String dose_quantity = "dose_quantity";
	/**
	 * The field af_bf holds the key text "bf_af"; code reading and writing through this constant
	 * agrees on that spelling.
	 */
	public static final String af_bf = "bf_af";
	public static final String frequency = "frequency";
	public static final String duration_in_days = "duration_in_days";
	public static final String dose_unit = "dose_unit";
	public static final String dispence_quantity = "dispence_quantity";
	public static final String dispense_unit = "dispense_unit";
}
