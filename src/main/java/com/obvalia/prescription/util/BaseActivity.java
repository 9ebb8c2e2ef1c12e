/*
 * Activity base that applies the demo-mode action bar background whenever a subclass is created.
 */
package com.obvalia.prescription.util;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.setDemoModeProperties(this);
	}
}
