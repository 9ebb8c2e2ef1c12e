/*
 * Shared constant values: intent extra keys, activity request codes, fragment tags, broadcast
 * names, the preferences file name, drag-and-drop keys, and codes for medicine categories, dose
 * timing and gender. Callers compare these values exactly, so changing a value's text or number
 * affects every place that stores or passes it.
 */
package com.obvalia.prescription.util;

public class AppConstants {
	
	/**
	 * Compile-time false, so blocks under if (DEBUG_ON) are compiled away while it stays false.
	 */
	public static final boolean DEBUG_ON = false;
	
	//Drag and drop keys and types
	public static final String DROP_TYPE_KEY = "type";
	/**
	 * Types 1 and 2 under DROP_TYPE_KEY tell a dropped patient from a dropped medicine.
	 */
	public static final int DROP_TYPE_PATIENT = 1;
	public static final int DROP_TYPE_MEDICINE = 2;
	public static final String DROP_ID_KEY = "id";
	
	//Broadcast Events
	public static final String BROADCAST_CANCEL_EVENT = "cancel_event";
	public static final String BROADCAST_SCROLL_TO_TOP = "scroll_to_top_event";
	
	//SP Constants
	public static final String SP_NAME = "TABlet_Preferences";
	
	public static final String MEDICINE_TYPE = "medicine_type";
	
	
	//Patient Info dialog constants
	public static final String PATIENT_INFO_DIALOG = "patient_info";
	
	public static final String BK_STACK_PATIENT_LIST = "Patient_List";
	
	/**
	 * A boxed Double, so unlike the primitives here it is not a compile-time constant.
	 */
	public static final Double DOSE_PLUS_MINUS_QUANTITY = 0.5;                       
	public static final String TAG_DOCTOR_PROFILE_FRAGMENT = "DoctorProfileFragment"; 
	public static final String TAG_PATIENT_DETAIL_FRAGMENT = "PatientDetailFragment";
	public static final String TAG_PATIENT_LIST_FRAGMENT = "HomeRightPatientListFragment";
	public static final String TAG_MEDICINE_LIST_FRAGMENT = "MedicineListFragment";
	public static final String TAG_PATIENT_HISTORY_FRAGMENT = "PatientHistoryFragment";
	public static final String TAG_HOME_LEFT_FRAGMENT = "com.obvalia.prescription.HomeLeftDetailFragment";
	
	public static final int SHOW_MEDICINE_LIST_FRAGMENT = 1;
	public static final int SHOW_PATIENT_LIST_FRAGMENT = 2;
	
	/**
	 * These flags reuse 1 and 2, as do the show-fragment codes above, so each must be compared
	 * only within its own group.
	 */
	public static final int FLAG_LEFT_ADD_PATIENT_FRAG = 1;
	public static final int FLAG_LEFT_PATIENT_DETAIL_FRAG = 2;
	
	//Extras for Intent
	public static final String INTENT_IS_MANUALLY_ADDED = "is_manually_added";
	public static final String INTENT_IS_ADDED_IN_CURRENT_PRESCRIPTION = "is_prescription";
	public static final String INTENT_IS_PRESCRIBED = "is_prescribed";
	public static final String INTENT_IS_EDIT_MEDICINE = "edit_medicine";
	public static final String INTENT_COPY_TO_CURRENT = "copy_to_current";
	public static final String INTENT_IS_CANCEL_MEDICINE_UPDATE = "cancel_medicine_update";
	public static final String INTENT_MEDICINE_SEARCH_STRING = "medicineSearchString";
	public static final String INTENT_PATIENT_INFO_ID = "patient_id";
	
	
	public static final String IS_FROM_SPLASH = "is_from_splash";
	public static final String INTENT_FLIP_IT = "flip_it";
	
	public static final String INTENT_MEDICINE_ID = "medicine_id";
	public static final String INTENT_PDF_PATIENT_ID = "pdf_patient_id";
	public static final String INTENT_PDF_PRESCRIPTION_ID = "pdf_prescription_id";
	public static final String INTENT_MEDICINE_CAT = "medicine_cat";
	/**
	 * Shares the key "patient_id" with INTENT_PATIENT_INFO_ID, so either constant names the same
	 * extra.
	 */
	public static final String INTENT_PATIENT_ID = "patient_id";
	public static final String INTENT_PATIENT_GENDER = "patient_gender";
	
	//Edit Patient
	public static final int REQ_CODE_EDIT_PATIENT_ACTIVITY = 11;
	
	//Recent Prescription Activity
	public static final int REQ_CODE_RECENT_PRESCRIPTIONS_ACTIVITY = 13;
	
	//Recent Add Medicine Activity
	public static final int REQ_CODE_RECENT_ADD_MEDICINE_ACTIVITY = 14;
	
	
	//Add Patient Activity
	public static final int REQ_CODE_ADD_PATIENT_ACTIVITY = 15;
	
	//Patient History Extras and requestcode
	public static final String PATIENT_HISTORY_PATIENT_ID_EXTRA = "patinet_history_patient_id";
	/**
	 * Sender and receiver match on the exact text of these keys, including its spelling.
	 */
	public static final String PATIENT_HISTORY_PATIENT_NAME_EXTRA = "patinet_history_patient_name";
	public static final String PATIENT_HISTORY_IS_FROM_PATIENT_SELECTION = "isFromPatientSelection";
	/**
	 * Code 12 fills the gap between 11 and 13 above; the codes 11 to 15 differ so each activity
	 * result can be told apart.
	 */
	public static final int REQ_CODE_PATIENT_HISTORY_ACTIVITY = 12;
	
	//SPLASH
	public static final int SPLASH_SCREEN_VISIBLE_TIME = 1000;
	
	/**
	 * CreatePDF prints Before food only for "bf", so any value other than DOSE_BEFORE_FOOD shows
	 * After food.
	 */
	public static final String DOSE_BEFORE_FOOD = "bf";
	public static final String DOSE_AFTER_FOOD = "af";
	/**
	 * Each category has an int code; medicine, supply and test also have a string name, while the
	 * note category at 4 has only the int.
	 */
	public static final int MEDICINE_CAT_MEDICINE_INT = 1;
	public static final String MEDICINE_CAT_MEDICINE = "medicine";
	public static final int MEDICINE_CAT_MEDICAL_SUPPLY_INT = 2;
	public static final String MEDICINE_CAT_MEDICAL_SUPPLY = "medicalsupply";
	public static final int MEDICINE_CAT_TEST_INT = 3;
	public static final String MEDICINE_CAT_TEST = "test";
	public static final int MEDICINE_CAT_NOTE_INT = 4;
	
	public static final int ALLOW_MEDICINE_UPDATE = 1;
	public static final int NOT_ALLOW_MEDICINE_UPDATE = 2;
	public static final int SEARCH_ADAPTER = 100;
	
	//Patient Gender constants
	public static final int GENDER_MALE = 1;
	public static final int GENDER_FEMALE = 2;
}
