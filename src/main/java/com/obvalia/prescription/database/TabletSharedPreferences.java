package com.obvalia.prescription.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class TabletSharedPreferences {

	private SharedPreferences sharedPreferences = null;
	private static TabletSharedPreferences tabletSharedPreferences = null;

	private static final String isDoctorProfileUpdated = "isDoctorProfileUpdated";
	private static final String isDemoSelected = "isDemoSelected";
	private static final String isMedicineUsed = "is_medicine_used";

	public static String isMedicineDBInitialised = "isMedicineDBInitialised";
	private static final String sDoctorId = "doctor_id";

	/**
	 * Initialize Shared preferences for the time of class creation
	 */
	private TabletSharedPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences("TABlet_Preferences",
				Context.MODE_PRIVATE);
	}

	/**
	 * create singleton instance
	 */
	public static TabletSharedPreferences getInstance(Context context) {
		if (tabletSharedPreferences == null) {
			tabletSharedPreferences = new TabletSharedPreferences(context);
		}
		return tabletSharedPreferences;
	}

	/**
	 * Clear all the preferences
	 */
	public void clearPreferences() {
		sharedPreferences.edit().clear().commit();
	}

	/**
	 * Get Medicine DB initialisation flag from shared preferences
	 * 
	 * @return boolean flag
	 */
	public boolean getIsMedicineDBInitialised() {
		return sharedPreferences.getBoolean(isMedicineDBInitialised, false);
	}

	/**
	 * Set Medicine DB initialisation flag in shared preferences
	 */
	public void setIsMedicineDBInitialised(boolean flag) {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(isMedicineDBInitialised, flag);
		editor.commit();
	}

	/**
	 * Get boolean value to check is doctor profile updated
	 */
	public boolean getIsDoctorProfileUpdated() {
		return sharedPreferences.getBoolean(isDoctorProfileUpdated, false);
	}

	/**
	 * Set boolean value to check is doctor profile updated
	 */
	public void setIsDoctorProfileUpdated(boolean flag) {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(isDoctorProfileUpdated, flag);
		editor.commit();
	}

	/**
	 * Get boolean value to check is demo selected
	 */
	public boolean getIsDemoSelected() {
		return sharedPreferences.getBoolean(isDemoSelected, false);
	}

	/**
	 * Set boolean value to check is demo selected
	 */
	public void setIsDemoSelected(boolean flag) {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(isDemoSelected, flag);
		editor.commit();

	}

	public long getDoctorId() {
		return sharedPreferences.getLong(sDoctorId, 1);
	}

	public void setDoctorId(long lDoctorId) {
		Editor editor = sharedPreferences.edit();
		editor.putLong(sDoctorId, lDoctorId);
		editor.commit();

	}

	/***
	 * This function is used to check whether any medicine is used or not
	 */
	public boolean getIsMedicineUsed() {
		return sharedPreferences.getBoolean(isMedicineUsed, false);
	}

	/***
	 * This function is used to set the flag for medicine used
	 */
	public void setMedicineUsed() {
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(isMedicineUsed, true);
		editor.commit();
	}

}
