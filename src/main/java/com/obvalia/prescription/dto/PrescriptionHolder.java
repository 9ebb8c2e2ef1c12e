package com.obvalia.prescription.dto;

/**
 * The parameter type of the task that saves a prescription.
 */
public class PrescriptionHolder {
}
