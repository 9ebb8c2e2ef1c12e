/*
 * Stores a supply name, a whole-number dispense quantity and a unit on top of the Prescription
 * fields. It has no SerializedName annotations and no defaults, so Gson would use the field names
 * as keys and leave the quantity at 0.
 */
package com.obvalia.prescription.dto;

public class MeicalSupply extends Prescription {
	private String medical_supply_name;
	private int dispense_quantity;
	private String dispense_unit;

	public String getMedical_supply_name() {
		return medical_supply_name;
	}

	public void setMedical_supply_name(String medical_supply_name) {
		this.medical_supply_name = medical_supply_name;
	}

	public int getDispense_quantity() {
		return dispense_quantity;
	}

	public void setDispense_quantity(int dispense_quantity) {
		this.dispense_quantity = dispense_quantity;
	}

	public String getDispense_unit() {
		return dispense_unit;
	}

	public void setDispense_unit(String dispense_unit) {
		this.dispense_unit = dispense_unit;
	}
}
