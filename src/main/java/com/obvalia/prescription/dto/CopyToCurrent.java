package com.obvalia.prescription.dto;

import org.json.JSONObject;

/**
 * The PrescriptionDetails ids chosen to be copied into the current prescription, shared by
 * the history screens. Each key is an id and its value the same id.
 */
public class CopyToCurrent {
	private JSONObject jsonObject = new JSONObject();

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}
}
