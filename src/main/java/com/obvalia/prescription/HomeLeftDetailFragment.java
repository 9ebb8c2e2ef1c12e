/*
 * Shows the logged-in doctor's profile, today's date and a prescription number in a left-hand
 * panel, and lets the user collapse or expand the doctor details. onAttach keeps the host activity
 * as both the fragment-switching listener and a HomeActivity, and onCreateView depends on it.
 * onActivityCreated starts a CursorLoader that queries the doctor content URI for the doctor id
 * stored in shared preferences. onLoadFinished then fills the text views from that row. Touching
 * the prescription header toggles the detail section and swaps its arrow icon.
 */
package com.obvalia.prescription;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.database.TabletSharedPreferences;
import com.obvalia.prescription.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class HomeLeftDetailFragment
		extends Fragment
		implements
			View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private final String TAG = "HomeLeftDetailFragment";
	/**
	 * Loader id passed to initLoader; onCreateLoader ignores loaderId, so it builds the doctor
	 * query for any id.
	 */
	private static final int SHOW_DOCTOR_PROFILE = 897;
	private ImageView ivShowHideDoctorDetail = null;
	private LinearLayout rlDoctorDetail = null;
	private RelativeLayout rlPrescriptionLayout = null;
	private TextView tvDoctorName = null;
	private TextView tvDoctorEmail = null;
	private TextView tvDoctorDegree = null;
	private TextView tvDoctorContactNo = null;
	private TextView tvDoctorRegNo = null;
	private TextView tvDoctorClinicAddress = null;
	private TextView tvPresNo = null;

	private TextView tvTodayDate = null;

	/**
	 * Codes for setLeftFragment; only SHOW_ADD_PATIENT_FRAGMENT is passed in this class.
	 */
	public static final int SHOW_ADD_PATIENT_FRAGMENT = 1;
	public static final int SHOW_PATIENT_DETAIL_FRAGMENT = 2;
	private DoctorProfileFragment.OnsetFragmentListener mCallbacks = null;

	/**
	 * Access parent activity to show left fragment activity.
	 */
	private HomeActivity mActivity = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException unless the host implements OnsetFragmentListener and
		// is a HomeActivity.
		mCallbacks = (DoctorProfileFragment.OnsetFragmentListener) activity;
		mActivity = (HomeActivity) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		// mActivity is set in onAttach, which runs before onCreateView, so it is non-null here.
		mActivity.getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = inflater.inflate(R.layout.fragment_home_left_detail,
		        container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reuses an existing loader with this id rather than querying again, and may
		// deliver its cached cursor straight to onLoadFinished.
		getLoaderManager()
				.initLoader(SHOW_DOCTOR_PROFILE, null, HomeLeftDetailFragment.this);
		initPrescriptionLayout();
		// Also called from onResume so the number is refreshed each time the fragment returns to
		// the foreground.
		setPrescriptionNumber();
	}

	@Override
	public void onResume() {
		super.onResume();
		setPrescriptionNumber();
		// Looked up in the activity's layout, not this fragment's view; the scroll returns to the
		// top on every resume.
		mActivity.findViewById(R.id.sv_home_left_doctor_detail).scrollTo(0, 0);
	}

	public void setPrescriptionNumber() {
		// Appending "" turns the returned value into its string form for setText.
		tvPresNo.setText(AppUtil.getPrescriptionNumber(getActivity()) + "");
	}

	private void initViews(View v) {
		ivShowHideDoctorDetail = (ImageView) v
		        .findViewById(R.id.iv_home_left_doctor_show_hide_detail);
		rlDoctorDetail = (LinearLayout) v
		        .findViewById(R.id.rl_home_left_doctor_detail);
		rlPrescriptionLayout = (RelativeLayout) v
		        .findViewById(R.id.rl_home_left_patient_pres);

		tvDoctorName = (TextView) v.findViewById(R.id.tv_home_left_doctor_name);
		tvDoctorEmail = (TextView) v
		        .findViewById(R.id.tv_home_left_doctor_email);
		tvDoctorDegree = (TextView) v
		        .findViewById(R.id.tv_home_left_doctor_speciality);
		tvDoctorContactNo = (TextView) v
		        .findViewById(R.id.tv_home_left_doctor_contact);
		tvDoctorRegNo = (TextView) v.findViewById(R.id.tv_home_left_doctor_reg_no);
		tvDoctorClinicAddress = (TextView) v
		        .findViewById(R.id.tv_home_left_doctor_address);
		tvTodayDate = (TextView) v.findViewById(R.id.home_left_pres_date);
		tvPresNo = (TextView) v.findViewById(R.id.tv_home_left_pres_no);

		// Toggles on ACTION_DOWN only, so one tap toggles once; returning false leaves the event
		// unconsumed for other handlers.
		rlPrescriptionLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showHideDoctorDetail();
				}
				return false;
			}
		});

		// Runs whenever this view is created, so the host switches to the add-patient panel each
		// time; the empty Bundle carries no arguments.
		mCallbacks.setLeftFragment(SHOW_ADD_PATIENT_FRAGMENT, new Bundle());
	}

	
	/**
	 * Acts only for the prescription header id, giving the same toggle as the touch listener;
	 * other ids are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.rl_home_left_patient_pres:
				showHideDoctorDetail();
				break;

			default:
				break;
		}
	}

	private void showHideDoctorDetail() {
		// Any state other than VISIBLE, including INVISIBLE, counts as hidden and becomes VISIBLE;
		// the down arrow marks the collapsed state.
		if (rlDoctorDetail.getVisibility() == View.VISIBLE) {
			rlDoctorDetail.setVisibility(View.GONE);
			ivShowHideDoctorDetail.setImageDrawable(getResources().getDrawable(
			        R.drawable.down_arrow));
		} else {
			rlDoctorDetail.setVisibility(View.VISIBLE);
			ivShowHideDoctorDetail.setImageDrawable(getResources().getDrawable(
			        R.drawable.up_arrow));
		}
	}

	/**
	 * Shows or hides the doctor detail section.
	 * 
	 * @param hide
	 */
	protected void setDoctorProfileVisibility(boolean hide) {
		// Sets an explicit state instead of toggling: true collapses the section, false expands
		// it.
		if (hide) {
			rlDoctorDetail.setVisibility(View.GONE);
			ivShowHideDoctorDetail.setImageDrawable(getResources().getDrawable(
			        R.drawable.down_arrow));
		} else {
			rlDoctorDetail.setVisibility(View.VISIBLE);
			ivShowHideDoctorDetail.setImageDrawable(getResources().getDrawable(
			        R.drawable.up_arrow));
		}
	}

	/**
	 * Init doctor profile by cursor data.
	 * 
	 * @param cursor
	 */
	private void initDoctorProfile(Cursor cursor) {
		// The query selects by _ID, so only the first row is read; an empty cursor shows a toast
		// and leaves the views as they were.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			StringBuffer sbName = new StringBuffer();
			sbName.append(getString(R.string.home_left_doctor));
			sbName.append(' ');
			sbName.append(cursor.getString(cursor
			        .getColumnIndex("f_name")));
			sbName.append(' ');
			// The middle name and its trailing space are added only when non-empty, so f_name
			// "Asha", empty m_name, l_name "Rao" gives the prefix, then "Asha Rao" with single
			// spaces.
			String sMname = cursor.getString(cursor
			        .getColumnIndex("m_name"));
			if (!TextUtils.isEmpty(sMname)) {
				sbName.append(sMname);
				sbName.append(' ');
			}
			sbName.append(cursor.getString(cursor
			        .getColumnIndex("l_name")));

			tvDoctorName.setText(sbName.toString());

			tvDoctorEmail.setText(cursor.getString(cursor
			        .getColumnIndex("email")));
			tvDoctorDegree.setText(cursor.getString(cursor
			        .getColumnIndex("degree"))
			        + ", "
			        + cursor.getString(cursor
			                .getColumnIndex("speciality")));
			tvDoctorContactNo.setText(cursor.getString(cursor
			        .getColumnIndex("contact_no")));
			tvDoctorRegNo.setText(cursor.getString(cursor
			        .getColumnIndex("registration_name")));
			tvDoctorClinicAddress.setText(cursor.getString(cursor
			        .getColumnIndex("address")));

		} else {
			AppUtil.showToast(getActivity(),
			        getString(R.string.toast_contact_developer));
		}
	}

	/**
	 * Set today date in header of prescription layout.
	 */
	private void initPrescriptionLayout() {
		Calendar todayCal = Calendar.getInstance();
		// Two-digit day, abbreviated month name in the device locale, four-digit year; set only
		// from onActivityCreated, so onResume does not refresh it.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		String todayDate = sdf.format(todayCal.getTime());

		tvTodayDate.setText(todayDate);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Lists exactly the columns initDoctorProfile reads, so getColumnIndex finds each of them.
		String[] projection = new String[] { "f_name",
		        "m_name", "l_name",
		        "email", "degree",
		        "contact_no", "registration_name",
		        "speciality", "address" };
		

		TabletSharedPreferences mTabletSharedPref = TabletSharedPreferences.getInstance(mActivity);
		// Get current checked in Doctor Id.
		final long mDoctorCurrentLoginId = mTabletSharedPref.getDoctorId();
		
		// The id is bound through whereArgs instead of being concatenated into the selection.
		final String where = BaseColumns._ID + " =? ";
		final String[] whereArgs = new String[] { String
		        .valueOf(mDoctorCurrentLoginId) };
		final String sortOrder = null;

		return new CursorLoader(mActivity,
				TabletContentProvider.DOCTOR_CONTENT_URI, projection, where, whereArgs, sortOrder);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The loader owns this cursor, so it is not closed here.
		initDoctorProfile(data);
		
	}

	/**
	 * No reference to the cursor is kept, so there is nothing to release on reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
