package com.obvalia.prescription;

/**
 * Interface for communication for newly added medicine
 * 
 */
public interface OnNewMedicineAdded {

}
