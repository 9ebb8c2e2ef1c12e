/*
 * Hosts one container that first shows a medicine-type picker and then swaps in the medication,
 * medical supply or test fragment under a matching tag when the picker reports a choice. Back
 * presses find whichever of those fragments is present by its tag and ask it whether its fields
 * are empty. If they are not, a Yes/No dialog must confirm before the screen is left.
 */
package com.obvalia.prescription;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseActivity;
import com.obvalia.tablet.fragment.MedicalSupplyFragment;
import com.obvalia.tablet.fragment.MedicalTestFragment;
import com.obvalia.tablet.fragment.MedicationFragment;
import com.obvalia.tablet.fragment.MedicineTypeFragment;

public class AddMedicineActivity extends BaseActivity implements MedicineTypeFragment.onMedicineTypeSelected {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_medicine);
		// Medicine Type Fragment
		if(savedInstanceState == null) {
			// On recreation the fragment manager restores the earlier fragments, so the type
			// picker is added only on a fresh start and the restored screen is kept.
			Fragment medicineTypeFrag = MedicineTypeFragment.newInstance(new Bundle());
			getFragmentManager().beginTransaction().replace(R.id.fl_medicine_container,
				medicineTypeFrag , "medicine_type").commit();
		}
	}

	@Override
	public void selectMedicineTypeFrag(String sType) {
		Bundle bundle = new Bundle();
		if(TextUtils.equals(sType, "medicine")) {
			bundle.putString("medicine_cat", "medicine");
			Fragment medicationFrag = MedicationFragment.newInstance(bundle);
			getFragmentManager().beginTransaction().replace(R.id.fl_medicine_container,
					medicationFrag, "medicine").addToBackStack(null).commit();
		} else if(TextUtils.equals(sType, "medicalsupply")) {
			bundle.putString("medicine_cat", "medicine");
			Fragment medicalSupplyFrag = MedicalSupplyFragment.newInstance(bundle);
			getFragmentManager().beginTransaction().replace(R.id.fl_medicine_container,
					medicalSupplyFrag, "medicalsupply").addToBackStack(null).commit();
		} else if(TextUtils.equals(sType, "test")) {
			bundle.putString("medicine_cat", "medicine");
			Fragment medicalTestFrag = MedicalTestFragment.newInstance(bundle);
			getFragmentManager().beginTransaction().replace(R.id.fl_medicine_container,
					medicalTestFrag, "test").addToBackStack(null).commit();
		} else {
			// Any other string, including null, ends in an IllegalAccessError instead of leaving
			// the picker in place.
			throw new IllegalAccessError("Matching fragment type not found. Please contact developer");
		}
	}
	
	/**
	 * Override on back pressed
	 * Notifies user about the changes not saved
	 */
	@Override
	public void onBackPressed() {
		// Starts as true so that when none of the three fragments is present, as on the type
		// picker, Back behaves normally.
		boolean isEmptyField = true;
		String sMsg = getString(R.string.alert_medication_add);
		// Tags are tried in the order medicine, medicalsupply, test, and the first fragment found
		// decides through its onBackPress result.
		MedicationFragment fragment = (MedicationFragment)getFragmentManager().
				findFragmentByTag("medicine");
		
		if(fragment != null) {
			isEmptyField = fragment.onBackPress();
		} else if(getFragmentManager().findFragmentByTag("medicalsupply") != null) {
			MedicalSupplyFragment  medicalSupplyFragment = 
					(MedicalSupplyFragment)getFragmentManager().
					findFragmentByTag("medicalsupply");
			isEmptyField = medicalSupplyFragment.onBackPress();
			sMsg = getString(R.string.alert_medication_add);
		} else if (getFragmentManager().findFragmentByTag("test") != null) {
			MedicalTestFragment medicalTestFragment = (MedicalTestFragment)getFragmentManager().
					findFragmentByTag("test");
			isEmptyField = medicalTestFragment.onBackPress();
			sMsg = getString(R.string.alert_medication_add);
		}
		
		// With unsaved input, Back waits for the user's answer: Yes leaves through dismiss, and No
		// does nothing further.
		if(!isEmptyField) {
			// Show Alert Dialog to notify user
			AppUtil.showAlertDialog(AddMedicineActivity.this, "Exit", 
					sMsg, "Yes", "No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Performs the default back navigation without asking the user again
	 */
	private void dismiss() {
		super.onBackPressed();
	}
}
