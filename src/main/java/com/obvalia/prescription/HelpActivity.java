/*
 * Pages through the help screens: a state-saving pager adapter asks HelpFragment for one page per
 * position, and the action bar's up arrow closes the screen.
 */
package com.obvalia.prescription;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.obvalia.prescription.util.BaseActivity;
import com.obvalia.tablet.fragment.HelpFragment;

/**
 * Shows the six help pages of HelpFragment in a pager.
 */
public class HelpActivity extends BaseActivity
{
	private static final int HELP_PAGES = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getFragmentManager()) {

			@Override
			public Fragment getItem(int position)
			{
				// Pager positions count from 0 but page numbers from 1, so position 0 shows page 1
				// and position 5, the last of six, shows page 6.
				return HelpFragment.newInstance(position + 1);
			}

			@Override
			public int getCount()
			{
				return HELP_PAGES;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up returns to whatever screen started this one by finishing it.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
