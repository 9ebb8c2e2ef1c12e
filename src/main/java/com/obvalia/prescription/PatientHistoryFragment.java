/*
 * Loads one patient's prescription records from the content provider and shows them newest first
 * in a sticky-header list, with an optional patient detail header. Before the view is built, the
 * host sets the patient id, the optional Patient, the adapter callback and the shared
 * CopyToCurrent through setters. The adapter is created on the first non-empty load and is given
 * the callback and the CopyToCurrent. Each load result switches between the loading, empty and
 * list views and tells the callback whether history exists. Two local broadcasts, heard only while
 * resumed, cancel pending copies in the adapter or scroll the list to the top.
 */
package com.obvalia.prescription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalia.prescription.adapter.PatientHistoryAdapter;
import com.obvalia.prescription.adapter.PatientHistoryAdapter.PatientHistoryAdapterCallback;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.dto.CopyToCurrent;
import com.obvalia.prescription.dto.Patient;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.Gender;

import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PatientHistoryFragment extends Fragment implements LoaderCallbacks<Cursor> {
	/**
	 * Loader id for initLoader; it only needs to be unique within this fragment's LoaderManager.
	 */
	public final int PATIENT_HISTORY_LOADER = 100;
	
	private PatientHistoryAdapter historyAdapter;
	StickyListHeadersListView lv;
	View empty_view , loading_layout;

	private long patient_id;
	/**
	 * Must be set before onActivityCreated starts the loader, because onCreateLoader builds its
	 * selection from this value.
	 */
	public void setPatientID(long patient_id) {
		this.patient_id = patient_id;
	}
	
	private Patient patient;
	/**
	 * Read when the view is built, so it must be set before then or no header appears;
	 * setPatientDetail relies on it being non-null.
	 */
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	
	View mView;

	private PatientHistoryAdapterCallback historyAdapterCallback  = null;
	private CopyToCurrent copyToCurrent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	/**
	 * Handles "cancel_event" by telling the adapter to drop its pending copies.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			historyAdapter.onCopyToCurrentCancelled();
		}
	};
	/**
	 * Handles "scroll_to_top_event" by scrolling the history list back to its first row.
	 */
	private BroadcastReceiver scrollToTopReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			lv.smoothScrollToPosition(0);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so broadcasts sent while the fragment is
		// paused are not received.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("cancel_event"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(scrollToTopReceiver,
				new IntentFilter("scroll_to_top_event"));
	}
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(scrollToTopReceiver);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout_ params on the XML root are not applied.
		mView = inflater.inflate(R.layout.fragment_patient_history_screen, null);
		init();
		return mView;
	}

	private void init() {
		lv = (StickyListHeadersListView) mView
				.findViewById(R.id.lv_history);
		loading_layout = mView.findViewById(R.id.patient_loading_layout);
		empty_view = mView.findViewById(android.R.id.empty);
		setPatientHeader();
		// The list toggles empty_view itself when it has no items; the loader callbacks also set
		// its visibility directly.
		lv.setEmptyView(empty_view);
	}

	private void setPatientHeader() {
		if (patient != null) {
			// The header row is added only when a Patient was supplied; the adapter learns this
			// later through setIsHeaderAdded.
			View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.include_patient_detail, null);
			initHeaderView(headerView);
			lv.addHeaderView(headerView);
		}
	}

	private TextView tvPatientName = null;
	private TextView tvPatientGender = null;
	private TextView tvPatientAge = null;
	private TextView tvPatientContact = null;
	private TextView tvPatientEmail = null;
	private TextView tvPatientAddress = null;
	private TextView tvPatientNote = null;

	private void initHeaderView(View headerView) {
		tvPatientName = (TextView) headerView.findViewById(R.id.home_left_patient_detail_name);
		
		tvPatientGender = (TextView) headerView.findViewById(R.id.home_left_patient_detail_gender);
		tvPatientAge = (TextView) headerView.findViewById(R.id.home_left_patient_detail_age);
		tvPatientContact = (TextView) headerView.findViewById(R.id.home_left_patient_detail_phone);
		tvPatientEmail = (TextView) headerView.findViewById(R.id.home_left_patient_detail_email);
		tvPatientAddress = (TextView) headerView.findViewById(R.id.home_left_patient_detail_address);
		tvPatientNote = (TextView) headerView.findViewById(R.id.home_left_patient_detail_note);
		
		setPatientDetail(headerView);
	}

	private void setPatientDetail(View headerView) {
		AppUtil.setText(tvPatientName, new StringBuilder()
				.append(patient.getfName())
				.append(" ").append(patient.getlName()).toString());
		// For example, a weight of 12 gives "<gender text>, 12 " followed by the R.string.kgs
		// text, where the gender text comes from mapping the stored code through Gender.
		AppUtil.setText(
				tvPatientGender,
				new StringBuilder().
						append(Gender.MALE.getGender(patient.getGender())).append(", ")
				.append(patient.getWeight()).append(" ")
				.append(getString(R.string.kgs)).toString());

		Date dDob = patient.getbDate();

		AppUtil.setText(tvPatientAge,
				AppUtil.getYearMonthsDays(dDob));
		AppUtil.setTextVisibleGone(tvPatientContact, patient.getPhone());
		AppUtil.setTextVisibleGone(tvPatientEmail, patient.getEmail());
		AppUtil.setTextVisibleGone(tvPatientAddress,
				patient.getAddress());
		// When the address or note is empty, its icon is hidden along with its text, so no icon is
		// left without a label.
		if (TextUtils.isEmpty(patient.getAddress())) {
			headerView.findViewById(
					R.id.iv_home_left_patient_detail_address).setVisibility(
					View.GONE);
		}
		AppUtil.setTextVisibleGone(tvPatientNote, patient.getNote());
		if (TextUtils.isEmpty(patient.getNote())) {
			headerView.findViewById(R.id.iv_home_left_patient_detail_note)
					.setVisibility(View.GONE);
		}
	}

	public void setCopyToCurrentCallback(PatientHistoryAdapterCallback copyToCurrentCallback) {
		this.historyAdapterCallback = copyToCurrentCallback;
	}

	public void setCopyToCurrentDto(CopyToCurrent copyToCurrentDto) {
		this.copyToCurrent = copyToCurrentDto;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with this id after the fragment is recreated, so a
		// new query is not started each time.
		getLoaderManager().initLoader(PATIENT_HISTORY_LOADER, null, this);
	}

	private void initHistoryAdapter(Cursor cursor) {
		historyAdapter = new PatientHistoryAdapter(getActivity(), cursor, false, historyAdapterCallback, copyToCurrent);
		lv.setAdapter(historyAdapter);
		lv.setOnItemClickListener(historyAdapter);
		// Tells the adapter whether the list carries the patient header row in front of the
		// history rows.
		historyAdapter.setIsHeaderAdded(patient != null);
	}
	

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		loading_layout.setVisibility(View.VISIBLE);
		empty_view.setVisibility(View.GONE);
		// The id is inserted straight into the clause; for example, 42 gives "patient_id = 42",
		// and the default of -1 matches nothing real.
		String selection = "patient_id = " + patient_id;
		return new CursorLoader(getActivity(),
				TabletContentProvider.PRESCRIPTION_DETAILS_CONTENT_URI, null, selection, null,
				"created_at DESC "
		);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		loading_layout.setVisibility(View.GONE);
		if (cursor != null && cursor.getCount() > 0) {
			// The adapter is built only once; later loads just swap the new cursor into it.
			if (historyAdapter == null) {
				initHistoryAdapter(cursor);
			}
			historyAdapter.swapCursor(cursor);
			empty_view.setVisibility(View.GONE);
			if (historyAdapterCallback != null) {
				// Lets the host show its Save/Cancel bar, which stays hidden until this call.
				historyAdapterCallback.onPatientHistory();
			}
		} else {
			// The adapter lets go of the old cursor, which the loader closes.
			if (historyAdapter != null) {
				historyAdapter.swapCursor(cursor);
			}
			empty_view.setVisibility(View.VISIBLE);
			if (historyAdapterCallback != null) {
				historyAdapterCallback.onNoPatientHistory();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (historyAdapter!= null) {
			// Drops the adapter's reference to the cursor before the loader closes it.
			historyAdapter.swapCursor(null);
		}
	}

}
