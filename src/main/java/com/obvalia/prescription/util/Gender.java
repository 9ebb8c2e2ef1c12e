package com.obvalia.prescription.util;

/**
 * A patient's gender, stored as "M" or "F".
 */
public enum Gender {
	MALE("M", "Male"), FEMALE("F", "Female");

	private final String code;
	private final String name;

	Gender(String code, String name) {
		this.code = code;
		this.name = name;
	}

	/**
	 * The code stored in the Patient table.
	 */
	public String getGender() {
		return code;
	}

	/**
	 * The name shown for a stored code.
	 */
	public String getGender(String storedCode) {
		return MALE.code.equalsIgnoreCase(storedCode) ? MALE.name : FEMALE.name;
	}
}
