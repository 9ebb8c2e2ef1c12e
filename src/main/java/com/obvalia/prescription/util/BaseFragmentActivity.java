/*
 * FragmentActivity base that applies the demo-mode action bar background when each subclass is
 * created.
 */
package com.obvalia.prescription.util;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setDemoModeProperties(this);
	}
}
