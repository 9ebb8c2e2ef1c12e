/*
 * Shows recent prescriptions in a ViewPager whose pages RecentPrescriptionPagerAdapter builds from
 * a CursorLoader query on the patient-details content URI. The user moves between pages with the
 * left and right buttons or by swiping. The click handler, the page-change listener and
 * onLoadFinished share prescriptionIndex and prescriptionsCount, and use them to enable an arrow
 * only when a neighbouring page exists. One CopyToCurrent object is handed to the pager adapter,
 * and its callbacks refresh the save/cancel bar, which is enabled only while that object's JSON
 * has at least one key. Save returns that JSON to the caller as the "copy_to_current" extra with
 * RESULT_OK.
 */
package com.obvalia.prescription;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.obvalia.prescription.adapter.PatientHistoryAdapter;
import com.obvalia.prescription.adapter.RecentPrescriptionPagerAdapter;
import com.obvalia.prescription.database.TabletContentProvider;
import com.obvalia.prescription.dto.CopyToCurrent;
import com.obvalia.prescription.util.AppUtil;
import com.obvalia.prescription.util.BaseFragmentActivity;

public class RecentPrescriptionsActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,View.OnClickListener,PatientHistoryAdapter.PatientHistoryAdapterCallback
{
	
	/**
	 * Loader id passed to initLoader; it only has to be unique among this activity's loaders.
	 */
	private int								PATIENT_LOADER				= 200;
	private ViewPager						viewPager					= null;
	RecentPrescriptionPagerAdapter			pagerAdapter				= null;
	/**
	 * Zero-based index of the page on screen, written by both the arrow clicks and the swipe
	 * listener so the two never disagree.
	 */
	private int								prescriptionIndex;
	/**
	 * Row count of the loaded cursor; it stays 0 until onLoadFinished receives a non-empty cursor.
	 */
	private int								prescriptionsCount;
	/**
	 * Collects the items copied to the current prescription; the same instance is given to the
	 * pager adapter, and its JSON keys decide whether save and cancel are enabled.
	 */
	private CopyToCurrent 					copyToCurrent 				= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_prescriptions);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.orange_backgrnd));
		
		prescriptionIndex	= 0;
		copyToCurrent = new CopyToCurrent();
		
		// The start state assumes at least two pages, so Right is on and Left is off;
		// onLoadFinished disables both when there are fewer.
		setIsEnabled(false, R.id.recent_prescription_left_bt);
		setIsEnabled(true, R.id.recent_prescription_right_bt);
		
		findViewById(R.id.recent_prescription_left_bt).setOnClickListener(this);
		findViewById(R.id.recent_prescription_right_bt).setOnClickListener(this);
		findViewById(R.id.ll_save).setOnClickListener(this);
		findViewById(R.id.ll_cancel).setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.vp_re_prescription);
		
		viewPager.setPageMargin((int) getResources().getDimension(R.dimen.v10dp));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) 
			{
				// keep the arrow buttons in step with pages reached by swiping
				prescriptionIndex = position;
				AppUtil.sendBroadCastScrollToTopEvent(RecentPrescriptionsActivity.this);
				// Example with 5 pages: position 2 enables both arrows, position 4 (count-1)
				// disables Right, and position 0 disables Left.
				if(position > 0 && position < prescriptionsCount-1 )
				{
					setIsEnabled(true, R.id.recent_prescription_left_bt);
					setIsEnabled(true, R.id.recent_prescription_right_bt);
				}
				else if(position == prescriptionsCount-1)
				{
					setIsEnabled(true, R.id.recent_prescription_left_bt);
					setIsEnabled(false, R.id.recent_prescription_right_bt);
				}
				else if(position == 0)
				{
					setIsEnabled(false, R.id.recent_prescription_left_bt);
					setIsEnabled(true, R.id.recent_prescription_right_bt);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{}
			
			@Override
			public void onPageScrollStateChanged(int state) 
			{}
		});
		
		// Starts the query, or reconnects to an existing loader; the rows arrive in
		// onLoadFinished.
		getLoaderManager().initLoader(PATIENT_LOADER, null, this);
		 
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(getString(R.string.recent_prescriptions));
		actionBar.setDisplayHomeAsUpEnabled(true);
		setBottomBarVisibility();
		
		// When opened from patient selection the save/cancel bar is hidden from the start, and
		// onPatientHistory checks the same extra so it stays hidden.
		if(getIntent().getBooleanExtra("isFromPatientSelection", false))
		{
			onNoPatientHistory();
		}
	
	} 
	
		 private void setIsEnabled(boolean isEnabled,int id)
		 {
		   		View view=findViewById(id);
		   		view.setEnabled(isEnabled);
		 }

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) 
		{
			 // The selection closes the WHERE parenthesis and opens a GROUP BY. It forms valid SQL
			 // only if the query wraps it in parentheses, as in WHERE (patient_id!=-1) GROUP BY
			 // (patient_id), which gives one row per patient_id, newest created_at first.
			 return new CursorLoader(this, TabletContentProvider.PATIENT_DETAILS_CONTENT_URI, null, "patient_id!=-1 ) GROUP BY ( patient_id", null, "created_at DESC ");
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) 
		{
			switch (item.getItemId()) 
			{
				case android.R.id.home:
					finish();			
					break;
		
				default:
					break;
			}
			return super.onOptionsItemSelected(item);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) 
		{
			// The adapter is built even for a null or empty cursor, so the pager always ends up
			// with an adapter set below.
			pagerAdapter = new RecentPrescriptionPagerAdapter(getSupportFragmentManager(), cursor, this,copyToCurrent);
			
			if(cursor != null && cursor.getCount() > 0)
			{
				prescriptionsCount = cursor.getCount();
				// Keeps up to 10 neighbouring pages alive. For example, 4 rows give a limit of 4,
				// and 25 rows give 10.
				if(prescriptionsCount < 10)
				{
					viewPager.setOffscreenPageLimit(prescriptionsCount);
				}
				else
				{
					viewPager.setOffscreenPageLimit(10);
				}
				if(cursor.getCount() == 1)
				{
					setIsEnabled(false, R.id.recent_prescription_left_bt);
					setIsEnabled(false, R.id.recent_prescription_right_bt);
				}
			}
			else
			{
				setIsEnabled(false, R.id.recent_prescription_left_bt);
				setIsEnabled(false, R.id.recent_prescription_right_bt);
				// The empty view is shown only when there are no rows at all.
				findViewById(R.id.fragment_recent_prescription_empty_view).setVisibility(View.VISIBLE);
			}
			
			viewPager.setAdapter(pagerAdapter);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) 
		{}
		
		@Override
		public void onClick(View v) 
		{
			switch (v.getId())
			{
				case R.id.recent_prescription_left_bt :
					
					// The arrows are disabled at the ends, so the index stays within 0..count-1.
					// setCurrentItem then fires onPageSelected, which refreshes the arrows.
					prescriptionIndex--;
					viewPager.setCurrentItem(prescriptionIndex);
					break;
					
				case R.id.recent_prescription_right_bt :
					
					prescriptionIndex++;
					viewPager.setCurrentItem(prescriptionIndex);
					break;
					
				case R.id.ll_cancel:
					
					AppUtil.sendBroadCastCancelEvent(this);
					break;
					
				case R.id.ll_save:
					
					Intent data = new Intent();
					// The JSON is passed as a string, so the caller must parse it back.
					data.putExtra("copy_to_current", copyToCurrent.getJsonObject().toString());
					setResult(RESULT_OK, data);
					// onBackPressed here only calls finish, so the result set just above is
					// delivered to the caller.
					onBackPressed();
					
					break;
			}
		}
		
		@Override
		public void onCopiedToCurrentPrescription(String copiedJsonData) 
		{
			setBottomBarVisibility();
		}
		
		@Override
		public void onRemovedFromCurrentPrescription(String removedJsonData) 
		{
			setBottomBarVisibility();
		}
		
		private void setBottomBarVisibility()
		{
			// The bar is active only when the JSON has at least one key; an empty object disables
			// both buttons.
			if(copyToCurrent.getJsonObject().keys().hasNext())
			{
				findViewById(R.id.ll_cancel_save).setSelected(true);
				findViewById(R.id.ll_cancel).setEnabled(true);
				findViewById(R.id.ll_save).setEnabled(true);
			}
			else
			{
				findViewById(R.id.ll_cancel_save).setSelected(false);
				findViewById(R.id.ll_cancel).setEnabled(false);
				findViewById(R.id.ll_save).setEnabled(false);
			}
		}
		
		@Override
		public void onBackPressed() 
		{
			// Calls finish directly instead of super, so no result is set unless save set one
			// first.
			finish();
		}

		@Override
		public void onCopyToCurrentCanceled() 
		{
			setBottomBarVisibility();
		}

		@Override
		public void onNoPatientHistory()
		{
			findViewById(R.id.ll_cancel_save).setVisibility(View.GONE);
		}

		@Override
		public void onPatientHistory() 
		{
			// The bar is shown only when the activity was not opened from patient selection.
			if(getIntent().getBooleanExtra("isFromPatientSelection", false))
			{
				findViewById(R.id.ll_cancel_save).setVisibility(View.GONE);
			}
			else
			{
				findViewById(R.id.ll_cancel_save).setVisibility(View.VISIBLE);
			}
		}
		
}
