/*
 * Key for a note prescription; it does not extend the common keys.
 */
package com.obvalia.prescription.formats.json;

public class NotePrescriptionJsonKeys {
	public static final String special_instruction = "special_instruction";
}
