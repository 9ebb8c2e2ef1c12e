/*
 * Prescription item for a single named test, serialized under the JSON key "test_name".
 */
package com.obvalia.prescription.dto;

import com.google.gson.annotations.SerializedName;

public class Test extends Prescription {
	@SerializedName("test_name")
	private String test_name;

	public String getTest_name() {
		return test_name;
	}

	public void setTest_name(String test_name) {
		this.test_name = test_name;
	}
}
