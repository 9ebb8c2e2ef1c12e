/*
 * Hosts a PatientHistoryFragment for one patient as a child fragment. Through the setters, the
 * host supplies the patient, the history adapter callback and the CopyToCurrent value before the
 * activity is created. onActivityCreated then passes all three, plus the patient's id, to a new
 * history fragment placed in the history container. Without a patient, the fragment removes itself
 * instead.
 */
package com.obvalia.tablet.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalia.prescription.PatientHistoryFragment;
import com.obvalia.prescription.R;
import com.obvalia.prescription.adapter.PatientHistoryAdapter;
import com.obvalia.prescription.dto.CopyToCurrent;
import com.obvalia.prescription.dto.Patient;

public class RecentPrescriptionFragment extends Fragment implements
		View.OnClickListener {

	private final String TAG = "RecentPrescriptionFragment";
	private View mView = null;
	/**
	 * Must be set through setPatient before onActivityCreated; if it is still null there, the
	 * fragment removes itself.
	 */
	private Patient patient = null;
	private PatientHistoryAdapter.PatientHistoryAdapterCallback historyAdapterCallback = null;
	/**
	 * Each click on rl_expand_details flips this, starting from false, so it is true after an odd
	 * number of clicks.
	 */
	private boolean isExpand = false;
	private CopyToCurrent copyToCurrent = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_recent_prescription, null);
		return mView;
	}

	public static RecentPrescriptionFragment newInstance(Bundle bundle) {
		RecentPrescriptionFragment prescriptionFragment = new RecentPrescriptionFragment();
		prescriptionFragment.setArguments(bundle);
		return prescriptionFragment;
	}

	/**
	 * The setters only store references; nothing reaches the history fragment until
	 * onActivityCreated.
	 */
	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public void setCopyToCurrentCallback(
			PatientHistoryAdapter.PatientHistoryAdapterCallback historyAdapterCallback) {
		this.historyAdapterCallback = historyAdapterCallback;
	}

	public void setCopyToCurrentDto(CopyToCurrent copyToCurrent) {
		this.copyToCurrent = copyToCurrent;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment recreated without the setters has no patient to show. The pager builds its
		// page again, so this one leaves.
		if (patient == null) {
			getFragmentManager().beginTransaction().remove(this).commit();
			return;
		}
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		PatientHistoryFragment patientHistoryFragment = new PatientHistoryFragment();
		patientHistoryFragment
				.setPatient(patient);
		patientHistoryFragment
				.setCopyToCurrentCallback(historyAdapterCallback);
		patientHistoryFragment
				.setCopyToCurrentDto(copyToCurrent);
		// The id is passed separately from the Patient object, taken from its getId.
		patientHistoryFragment.setPatientID(patient.getId());
		
		// The child fragment manager ties the history fragment's lifecycle to this fragment. A
		// history child that it restored from saved state is replaced.
		transaction.replace(R.id.fragment_prescription_history_container,
				patientHistoryFragment, "PatientHistoryFragment");
		transaction.commit();
	}

	private void setExpandCollapseView() {
		setUpDownArrow();

	}

	private void setUpDownArrow() {
	}

	private void disableExpandCollapse() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_expand_details:
			isExpand = !isExpand;
			setExpandCollapseView();
			break;
		}

	}
}
