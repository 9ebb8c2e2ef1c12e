/*
 * Holds one patient's details with a getter and setter per field and no checks; the int fields
 * start at 0 and the others at null until set.
 */
package com.obvalia.prescription.dto;

import java.util.Date;

/**
 * A row of the Patient table, as the lists, the history and the PDF read it.
 */
public class Patient {
	private int id;
	private String fName;
	private String lName;
	/**
	 * Whole years; the setter stores any int, negatives included.
	 */
	private int age;
	private String gender;
	/**
	 * A whole number, so a weight with a fraction cannot be held.
	 */
	private int weight;
	/**
	 * The getter hands out the stored Date itself, so a caller that changes it changes this
	 * patient too.
	 */
	private Date bDate;
	private String phone;
	private String email;
	private String address;
	private String note;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getlName() {
		return lName;
	}

	public void setlName(String lName) {
		this.lName = lName;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public Date getbDate() {
		return bDate;
	}

	public void setbDate(Date bDate) {
		this.bDate = bDate;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
