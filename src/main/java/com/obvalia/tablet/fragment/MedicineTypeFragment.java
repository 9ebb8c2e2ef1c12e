/*
 * Presents a chooser for the kind of item to add and reports the choice to the host activity.
 * onAttach stores the activity as the callback. After that, each of three buttons passes a type
 * string (medicine, medicalsupply or test) to selectMedicineTypeFrag, while the cancel control
 * finishes the activity.
 */
package com.obvalia.tablet.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalia.prescription.AddMedicineActivity;
import com.obvalia.prescription.R;

public class MedicineTypeFragment extends Fragment implements View.OnClickListener {

	private View mView = null;
	private onMedicineTypeSelected mCallbacks = null;

	/**
	 * Receives the type string the user picked.
	 */
	public static interface onMedicineTypeSelected {
		public void selectMedicineTypeFrag(String frag);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be an AddMedicineActivity; any other activity makes this cast throw
		// ClassCastException.
		mCallbacks = (AddMedicineActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_add_medicine_type,
				container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are set here, after the view exists, because initView looks the controls up in
		// mView.
		initView();
	}

	private void initView() {
		mView.findViewById(R.id.btn_medicine_type_medication)
				.setOnClickListener(this);
		mView.findViewById(R.id.btn_medicine_type_medical_supply)
				.setOnClickListener(this);
		mView.findViewById(R.id.btn_medicine_type_test)
				.setOnClickListener(this);
		mView.findViewById(R.id.ll_add_medicine_cancel).setOnClickListener(
				this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_add_medicine_cancel:
			getActivity().finish();
			break;
		case R.id.btn_medicine_type_medication:
			mCallbacks.selectMedicineTypeFrag("medicine");
			break;
		case R.id.btn_medicine_type_medical_supply:
			mCallbacks.selectMedicineTypeFrag("medicalsupply");
			break;
		case R.id.btn_medicine_type_test:
			mCallbacks.selectMedicineTypeFrag("test");
			break;
		default:
			break;
		}
	}

	public static MedicineTypeFragment newInstance(Bundle bundle) {
		MedicineTypeFragment mMedicineTypeFrag = new MedicineTypeFragment();
		mMedicineTypeFrag.setArguments(bundle);
		return mMedicineTypeFrag;
	}

}
