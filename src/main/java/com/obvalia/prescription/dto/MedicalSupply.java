/*
 * Holds one medical supply item of a prescription: a name, a dispense quantity and a unit, added
 * to the shared Prescription fields. The constructor sets quantity 1.0 and unit "unit", so a new
 * object starts with them.
 */
package com.obvalia.prescription.dto;

import com.google.gson.annotations.SerializedName;

public class MedicalSupply extends Prescription {
	@SerializedName("medical_supply_name")
	private String medical_supply_name;
	/**
	 * Reads and writes the JSON key "dispence_quantity" exactly as written, the same key Medicine
	 * uses.
	 */
	@SerializedName("dispence_quantity")
	private Double dispense_quantity;
	@SerializedName("dispense_unit")
	private String dispense_unit;

	public MedicalSupply() {
		super();
		setDispense_unit("unit");
		setDispense_quantity(1.0);
	}

	public String getMedical_supply_name() {
		return medical_supply_name;
	}

	public void setMedical_supply_name(String medical_supply_name) {
		this.medical_supply_name = medical_supply_name;
	}

	public Double getDispense_quantity() {
		return dispense_quantity;
	}

	public void setDispense_quantity(Double dispense_quantity) {
		this.dispense_quantity = dispense_quantity;
	}

	public String getDispense_unit() {
		return dispense_unit;
	}

	public void setDispense_unit(String dispense_unit) {
		this.dispense_unit = dispense_unit;
	}
}
