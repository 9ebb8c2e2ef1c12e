package com.obvalia.prescription.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Has an effect only for HomeActivity instances.
		AppUtil.setDemoModeProperties(this);
	}
}
