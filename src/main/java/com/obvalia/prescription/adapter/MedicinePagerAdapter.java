/*
 * Supplies three pages in a fixed order: recent, frequent and all medicines. Each fragment is
 * created fresh when the pager asks for it and receives the DragDropClass held at that moment.
 * Page titles come from string resources, read through the static Context of TabletApplication.
 */
package com.obvalia.prescription.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.obvalia.prescription.R;
import com.obvalia.prescription.TabletApplication;
import com.obvalia.prescription.util.DragDropClass;
import com.obvalia.tablet.fragment.AllMedicineFragment;
import com.obvalia.tablet.fragment.FrequentMedicineFragment;
import com.obvalia.tablet.fragment.RecentMedicineFragment;

public class MedicinePagerAdapter extends FragmentStatePagerAdapter 
{
	private DragDropClass dragDropClass = null;
	
	public MedicinePagerAdapter(FragmentManager fm) 
	{
		super(fm);
	}

	/**
	 * Call this before the pager requests pages, because getItem reads the field only when it
	 * creates a fragment; fragments created earlier keep the old value.
	 */
	public void setDragDropClass(DragDropClass dragDropClass)
	{
		this.dragDropClass = dragDropClass;
	}
	
	@Override
	public Fragment getItem(int position) 
	{
		Fragment fragment = null;
		switch (position) 
		{
			// Positions 0 to 2 must stay in the same order as the titles in getPageTitle.
			case 0:
				fragment = RecentMedicineFragment.newInstance(new Bundle());
				((RecentMedicineFragment)fragment).setDragDropClass(dragDropClass);
				break;
	
			case 1:
				fragment = FrequentMedicineFragment.newInstance(new Bundle());
				( (FrequentMedicineFragment) fragment ).setDragDropClass(dragDropClass);
				break;
	
			case 2:
	            fragment = AllMedicineFragment.newInstance(new Bundle());
	            ( (AllMedicineFragment) fragment ).setDragDropClass(dragDropClass);
	            break;
		}
		
		return fragment;
	}


	@Override
	public int getCount() 
	{
		// This must match the three cases in getItem; a larger count would make getItem return
		// null.
		return 3;
	}


	@Override
	public CharSequence getPageTitle(int position)
	{
		CharSequence pageTitle = "";
		switch (position) 
		{
			case 0 :
				pageTitle = TabletApplication.getContext().getString(R.string.medicine_recent);
				break;
			case 1 :
				pageTitle = TabletApplication.getContext().getString(R.string.medicine_frequent);
				break;
			case 2:
				pageTitle = TabletApplication.getContext().getString(R.string.medicine_all);
					break;
	
			default:
				// Positions outside 0..2 fall back to PagerAdapter, which returns null.
				pageTitle = super.getPageTitle(position);
		}
		return pageTitle;
	}
}
