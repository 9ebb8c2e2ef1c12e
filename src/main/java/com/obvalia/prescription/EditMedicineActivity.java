/*
 * Hosts one of three editing fragments in a single container, picked by the "medicine_cat" intent
 * extra, and asks for confirmation before the screen is left with the back key. Each fragment
 * receives a bundle with "edit_medicine" set to true and is added under a tag equal to its
 * category string. A fragment is added only on first creation; after a recreate, the fragment
 * manager brings back the one already added.
 */
package com.obvalia.prescription;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseActivity;
import com.obvalia.tablet.fragment.MedicalSupplyFragment;
import com.obvalia.tablet.fragment.MedicalTestFragment;
import com.obvalia.tablet.fragment.MedicationFragment;

public class EditMedicineActivity  extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_medicine);
		// Adding the fragment only when there is no saved state keeps a restored fragment from
		// getting a second copy stacked in the same container.
		if (savedInstanceState == null) {
			String sEditType = getIntent().getStringExtra("medicine_cat");
			Fragment fragment = null;
			Bundle bundle = new Bundle();
			bundle.putBoolean("edit_medicine", true);
			// A missing or unrecognised category matches none of the three branches, so the
			// container stays empty.
			if (TextUtils.equals(sEditType, "medicine")) {
				fragment = MedicationFragment.newInstance(bundle);
				getFragmentManager().beginTransaction().replace(R.id.fl_edit_medicine_container, fragment, "medicine").commit();
			} else if (TextUtils.equals(sEditType, "medicalsupply")) {
				fragment = MedicalSupplyFragment.newInstance(bundle);
				getFragmentManager().beginTransaction().replace(R.id.fl_edit_medicine_container, fragment, "medicalsupply").commit();
			} else if (TextUtils.equals(sEditType, "test")) {
				fragment = MedicalTestFragment.newInstance(bundle);
				getFragmentManager().beginTransaction().replace(R.id.fl_edit_medicine_container, fragment, "test").commit();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		String sMsg = getString(R.string.alert_medication_edit);
		// The tags looked up here are the ones given to replace() in onCreate.
		Fragment fragment = getFragmentManager().findFragmentByTag("medicine");
		if (fragment == null) {
			if (getFragmentManager().findFragmentByTag("medicalsupply") != null) {
				sMsg = getString(R.string.alert_medication_edit);
			} else if (getFragmentManager().findFragmentByTag("test") != null) {
				sMsg = getString(R.string.alert_medication_edit);
			}
		}
		
		// Choosing "Yes" finishes the activity. The "No" listener is empty, so the activity stays
		// open.
		AppUtil.showAlertDialog(this, "Exit", sMsg, "Yes", "No", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

}
