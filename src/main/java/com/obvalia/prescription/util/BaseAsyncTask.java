/*
 * AsyncTask base that shows a non-cancelable progress dialog while running, if a message is set.
 * Set the message before execute() runs onPreExecute, and call super in onPostExecute so the
 * dialog is dismissed.
 */
package com.obvalia.prescription.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.obvalia.prescription.R;

public class BaseAsyncTask<A, B, C> extends AsyncTask<A, B, C> {
	
	ProgressDialog progressDialog;
	Context mActivity;
	String progressMsg;
	
	public BaseAsyncTask(Context activity) {
		super();
		this.mActivity = activity;
	}
	
	public void setProgressMessage(String msg) {
		this.progressMsg = msg;
	}
	
	
	public void setDefaultLoadingProgressDialog() {
		setProgressMessage(mActivity.getString(R.string.loading));
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(progressMsg != null && progressMsg.length() > 0) {
			progressDialog = AppUtil.getProgressDialog(mActivity, progressMsg);
			progressDialog.show();
		}
	}

	@Override
	protected C doInBackground(A... params) {
		return null;
	}
	
	@Override
	protected void onPostExecute(C result) {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

}
