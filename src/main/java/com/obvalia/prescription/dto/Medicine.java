/*
 * Carries one prescribed medicine on top of the Prescription fields: brand, suffix, strength,
 * form, dose, frequency, af_bf, duration and how much to dispense. Field initializers supply the
 * defaults, so when Gson builds the object through the implicit no-argument constructor, any key
 * missing from the JSON keeps its default value. The getters and setters only store and return the
 * values.
 */
package com.obvalia.prescription.dto;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Medicine extends Prescription {

	@SerializedName("brand_name")
	private String brand_name = "";
	@SerializedName("brand_suffix")
	private String brand_suffix = "";
	@SerializedName("mg")
	private String mg = "";
	@SerializedName("unit")
	private String unit = "";
	@SerializedName("form")
	private String form = "";
	/**
	 * The Java field is named dose, but it travels in JSON as "dose_quantity".
	 */
	@SerializedName("dose_quantity")
	private Double dose = 1.0;
	@SerializedName("dose_unit")
	private String dose_unit = "unit";
	@SerializedName("frequency")
	private String frequency = "BiD (twice a day)";
	/**
	 * The Java name af_bf maps to the JSON key "bf_af", with "af" as the default.
	 */
	@SerializedName("bf_af")
	private String af_bf = "af";
	@SerializedName("duration_in_days")
	private int duration_in_days = 1;
	/**
	 * Unlike the other fields, this one has no default, so it stays null until it is set or read
	 * from JSON. It is a BigDecimal here, while MedicalSupply keeps its quantity as a Double.
	 */
	@SerializedName("dispence_quantity")
	private BigDecimal dispense_quantity;
	@SerializedName("dispense_unit")
	private String dispense_unit = "unit";

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getBrand_suffix() {
		return brand_suffix;
	}

	public void setBrand_suffix(String brand_suffix) {
		this.brand_suffix = brand_suffix;
	}

	public String getMg() {
		return mg;
	}

	public void setMg(String mg) {
		this.mg = mg;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public Double getDose() {
		return dose;
	}

	public void setDose(Double dose) {
		this.dose = dose;
	}

	public String getDose_unit() {
		return dose_unit;
	}

	public void setDose_unit(String dose_unit) {
		this.dose_unit = dose_unit;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getAf_bf() {
		return af_bf;
	}

	public void setAf_bf(String af_bf) {
		this.af_bf = af_bf;
	}

	public int getDuration_in_days() {
		return duration_in_days;
	}

	public void setDuration_in_days(int duration_in_days) {
		this.duration_in_days = duration_in_days;
	}

	public BigDecimal getDispense_quantity() {
		return dispense_quantity;
	}

	public void setDispense_quantity(BigDecimal dispense_quantity) {
		this.dispense_quantity = dispense_quantity;
	}

	public String getDispense_unit() {
		return dispense_unit;
	}

	public void setDispense_unit(String dispense_unit) {
		this.dispense_unit = dispense_unit;
	}
}
