/*
 * Carries one doctor's details as nine string fields with a plain getter and setter each; nothing
 * checks or formats a value, and an unset field stays null.
 */
package com.obvalia.prescription.dto;

/**
 * The doctor's row, as the PDF prints it.
 */
public class Doctor {
	/**
	 * Fields keep whatever string was set, empty or null included; none has a default.
	 */
	private String f_name;
	private String m_name;
	private String l_name;
	private String degree;
	private String speciality;
	/**
	 * Kept as text, so a registration number with letters or leading zeros is stored unchanged.
	 */
	private String reg_number;
	/**
	 * Also text, so a leading zero or a plus sign in a phone number survives.
	 */
	private String contact_number;
	private String email_id;
	private String clinic_address;

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}

	public String getM_name() {
		return m_name;
	}

	public void setM_name(String m_name) {
		this.m_name = m_name;
	}

	public String getL_name() {
		return l_name;
	}

	public void setL_name(String l_name) {
		this.l_name = l_name;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getReg_number() {
		return reg_number;
	}

	public void setReg_number(String reg_number) {
		this.reg_number = reg_number;
	}

	public String getContact_number() {
		return contact_number;
	}

	public void setContact_number(String contact_number) {
		this.contact_number = contact_number;
	}

	public String getEmail_id() {
		return email_id;
	}

	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}

	public String getClinic_address() {
		return clinic_address;
	}

	public void setClinic_address(String clinic_address) {
		this.clinic_address = clinic_address;
	}
}
