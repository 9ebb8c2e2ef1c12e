/*
 * Single-method callback that takes an int medicine type for adding to the current prescription.
 */
package com.obvalia.prescription;

public interface  AddInCurrentPrescriptionCallback {
	public void addMedInfoInCurrentPrescription(int medType);
}
