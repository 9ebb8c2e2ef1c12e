/*
 * Shows one patient's prescription history in a hosted fragment and lets the user gather items
 * into a shared CopyToCurrent object that is handed back to the caller. The activity creates that
 * object and passes the same instance to the fragment. Whenever the fragment's adapter reports a
 * copy, a removal or a cancel, the activity checks the object again and enables the Save/Cancel
 * bar only while its JSON holds at least one key. Save returns the JSON as a string extra with
 * RESULT_OK; back and up just finish.
 */
package com.obvalia.prescription;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;

import com.obvalia.prescription.adapter.PatientHistoryAdapter.PatientHistoryAdapterCallback;
import com.obvalia.prescription.dto.CopyToCurrent;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseFragmentActivity;

public class PatientHistoryActivity extends BaseFragmentActivity implements PatientHistoryAdapterCallback, OnClickListener {
	

	private CopyToCurrent copyToCurrent;
	private String TAG = "PatientHistoryActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_history);
		findViewById(R.id.ll_save).setOnClickListener(this);
		findViewById(R.id.ll_cancel).setOnClickListener(this);
		ActionBar actionBar = getActionBar();

		// The name comes from the "patinet_history_patient_name" extra, spelled exactly as callers
		// must send it; if the extra is missing, string concatenation makes the title end in
		// "null".
		actionBar.setTitle("Patient history of "
				+ getIntent().getStringExtra("patinet_history_patient_name"));


		actionBar
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_backgrnd));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Must be created before setBottomBarVisibility and addPatientHistoryFragment, which both
		// read it. The fragment gets this same instance, so its changes show up here.
		copyToCurrent  = new CopyToCurrent();
		setBottomBarVisibility();
		addPatientHistoryFragment();
		// The bar starts hidden and is shown only once the fragment's loader finds history and
		// calls onPatientHistory.
		onNoPatientHistory();
	}

	private void addPatientHistoryFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		PatientHistoryFragment patientHistoryFragment = new PatientHistoryFragment();
		patientHistoryFragment.setCopyToCurrentCallback(this);
		patientHistoryFragment.setCopyToCurrentDto(copyToCurrent);
		// If the extra is absent, the id defaults to -1, and the fragment's query then matches
		// nothing real.
		patientHistoryFragment.setPatientID(getIntent().getLongExtra("patinet_history_patient_id", -1));
		transaction.replace(R.id.fragment_patient_history_container, patientHistoryFragment);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up behaves like back and finishes without setting a result, so the caller gets the
			// default canceled result unless Save ran first.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
	
	private void setBottomBarVisibility() {
		
		// Any key in the JSON counts as a pending copy; an empty object disables both buttons and
		// clears the bar's selected state.
		if (copyToCurrent.getJsonObject().keys().hasNext()) {
			findViewById(R.id.ll_cancel_save).setSelected(true);
			findViewById(R.id.ll_cancel).setEnabled(true);
			findViewById(R.id.ll_save).setEnabled(true);
		} else {
			findViewById(R.id.ll_cancel_save).setSelected(false);
			findViewById(R.id.ll_cancel).setEnabled(false);
			findViewById(R.id.ll_save).setEnabled(false);
		}
	}

	@Override
	public void onCopiedToCurrentPrescription(String parent) {
		setBottomBarVisibility();
	}

	@Override
	public void onRemovedFromCurrentPrescription(String parent) {
		setBottomBarVisibility();
	}

	@Override
	public void onCopyToCurrentCanceled() {
		setBottomBarVisibility();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_cancel:
			// Cancel changes no state here and only broadcasts through AppUtil; the bar is
			// refreshed when onCopyToCurrentCanceled is called back.
			AppUtil.sendBroadCastCancelEvent(this);
			break;
		case R.id.ll_save:
			Intent intent = new Intent();
			// The whole JSON object is serialized under "copy_to_current" for the caller to parse.
			intent.putExtra("copy_to_current", copyToCurrent.getJsonObject().toString());
			setResult(Activity.RESULT_OK, intent);
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onNoPatientHistory() {
		findViewById(R.id.ll_cancel_save).setVisibility(View.GONE);
	}

	@Override
	public void onPatientHistory() {
		findViewById(R.id.ll_cancel_save).setVisibility(View.VISIBLE);
	}

}
