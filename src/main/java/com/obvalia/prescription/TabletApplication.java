/*
 * Holds a static application Context for code without its own, and a lazily fetched
 * TabletDbManager. getTabletManager reopens the manager whenever it finds it closed, so callers
 * receive an open one. closeDB closes it but keeps the reference for later reopening.
 */
package com.obvalia.prescription;

import android.app.Application;
import android.content.Context;

import com.obvalia.prescription.database.TabletDbManager;

public class TabletApplication extends Application 
{
	private 					  TabletDbManager tabletDbManager = null;
	private static Context context;

	@Override
	public void onCreate()
	{
		context = getApplicationContext();
		super.onCreate();
	}

	public TabletDbManager getTabletManager()
	{
		if (tabletDbManager == null)
		{
			tabletDbManager = TabletDbManager.getInstance(getApplicationContext());
		}
		if (!tabletDbManager.isOpen())
		{
			tabletDbManager.open();
		}
		return tabletDbManager;
	}

	public void closeDB()
	{
		if (tabletDbManager != null)
		{
			tabletDbManager.close();
		}
	}
	
public static Context getContext()
{
	return context;
}

}
