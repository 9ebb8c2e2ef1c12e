/*
 * Key for a test prescription, added to the inherited common keys.
 */
package com.obvalia.prescription.formats.json;

public class TestPrescriptionJsonKeys extends
		BasePrescriptionJsonKeys {
	public static final String test_name = "test_name";
}
