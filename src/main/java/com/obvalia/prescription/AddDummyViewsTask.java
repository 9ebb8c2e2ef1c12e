/*
 * AsyncTask with no parameters or result that stores the medicine view list and the activity
 * passed to its constructor in package-visible fields.
 */
package com.obvalia.prescription;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

public class AddDummyViewsTask extends AsyncTask<Void, Void, Void> {
	
	ArrayList<View> medicineViews = null;
	Activity activity = null;
	public AddDummyViewsTask(ArrayList<View> medicineViews, Activity activity) {
		super();
		this.medicineViews = medicineViews;
		this.activity = activity;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
