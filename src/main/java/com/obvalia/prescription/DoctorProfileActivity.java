package com.obvalia.prescription;

import android.os.Bundle;

import com.obvalia.prescription.util.BaseFragmentActivity;

/**
 * Hosts DoctorProfileFragment: the first entry of the profile when started from the splash with
 * "is_from_splash", otherwise its view and edit.
 */
public class DoctorProfileActivity extends BaseFragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_profile);
	}
}
