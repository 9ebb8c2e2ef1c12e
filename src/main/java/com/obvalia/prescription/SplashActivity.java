/*
 * On first launch it imports the medicine data through ImportCSVIntoDB with a progress view
 * visible, and the import callbacks lead on to the next screen. On later launches it waits
 * SPLASH_SCREEN_VISIBLE_TIME, moves on, and then backs up the database. The
 * medicine-DB-initialised preference chooses between the two paths. startNextActivity opens
 * HomeActivity when the doctor-profile flag is set, otherwise DoctorProfileActivity with
 * is_from_splash, and finishes the splash in both cases. While an import is running,
 * initialisingApp makes the Back key do nothing.
 */
package com.obvalia.prescription;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.obvalia.prescription.database.TabletSharedPreferences;
import com.obvalia.prescription.util.AppConstants;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseFragmentActivity;
import com.obvalia.prescription.util.ImportCSVIntoDB;

/**
 *
 * SplashActivity imports the medicine data on first run and then opens the doctor profile or home screen.
 * 
 */
public class SplashActivity extends BaseFragmentActivity implements ImportCSVIntoDB.AppInitialisationCallback
{
	private ProgressBar 		   progBar 				   = null;

	/**
	 * True from onMedicineImportingStarted until the finished or error callback, and read by
	 * onKeyDown to swallow Back during that time.
	 */
	private boolean initialisingApp 			   		       = false;
	private TabletSharedPreferences sharedPreferences 	   = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initView();
		TabletSharedPreferences tabletSharedPreferences = TabletSharedPreferences.getInstance(getApplicationContext());
		if(!tabletSharedPreferences.getIsMedicineDBInitialised())
		{
			findViewById(R.id.progress_parent_view).setVisibility(View.VISIBLE);
			startMedicineCopyTask();
		}
		else
		{
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() 
				{
					// The next screen is launched first, and the backup runs afterwards in the
					// same delayed callback.
					startNextActivity();
					// back up the database
					AppUtil.backupDB(SplashActivity.this);
				}
			};
			// The Handler is created on the main thread, so the runnable also runs there after the
			// delay.
			handler.postDelayed(runnable, AppConstants.SPLASH_SCREEN_VISIBLE_TIME);
		}
	}
  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Returning true consumes Back, so the splash cannot be closed while the import runs.
		if((keyCode == KeyEvent.KEYCODE_BACK) && initialisingApp)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * start copying medicines, data from the CSV.
	 */
	private void startMedicineCopyTask()
	{
		// The activity serves as both the Context and the callback that receives the import
		// events.
		ImportCSVIntoDB csvIntoDB = new ImportCSVIntoDB(this, this);	
		csvIntoDB.startImporting();
	}
	
	private void initView()
	{
		progBar = (ProgressBar) findViewById(R.id.splash_progress_bar);
		sharedPreferences = TabletSharedPreferences.getInstance(getApplicationContext());
	}
	
	/**
	 * 
	 * Launching the appropriate Activity
	 */
	private void startNextActivity()
	{	
		
		if(sharedPreferences.getIsDoctorProfileUpdated())
		{
			Intent homeIntent = new Intent(this,HomeActivity.class);
			startActivity(homeIntent);
		}
		else
		{
			Intent docProfActivityIntent = new Intent(this,DoctorProfileActivity.class);
			docProfActivityIntent.putExtra("is_from_splash", true);
			startActivity(docProfActivityIntent);
		}
		finish();
	}
	
	@Override
	public void onMedicineImportingStarted() 
	{
		initialisingApp = true;		
	}

	@Override
	public void onMedicineImportingFinished() 
	{
		startNextActivity();
		initialisingApp = false;
	}

	@Override
	public void onMedicineImportingError() 
	{
		// After an error no navigation happens and the splash stays on screen, but Back works
		// again.
		initialisingApp = false;
	}
	
	/**
	 * Copies a ready database and, once it is copied whole, marks the profile as done with doctor
	 * id 1, so the next start goes to HomeActivity.
	 */
	private void copyDemoData()
	{
		if (AppUtil.copyDatabase(this)) {
			TabletSharedPreferences.getInstance(this).setIsDoctorProfileUpdated(true);
			TabletSharedPreferences.getInstance(this).setDoctorId(1L);
		}
	}
	
}
