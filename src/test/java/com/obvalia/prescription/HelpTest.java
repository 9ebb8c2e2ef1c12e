/*
 * Opens help from the home screen's option list and checks that every ViewPager page shows its
 * title in the expected order. Each page is made current, settled, and then fetched through the
 * adapter's instantiateItem, whose result is cast to a framework Fragment so its title view can be
 * read. The home item of the action bar must finish the help screen.
 */
package com.obvalia.prescription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Before
	public void setUp() {
		AppRun.reset();
	}

	@Test
	public void optionListOpensTheHelpWhosePagesShowTheirTitlesInOrder() {
		HomeActivity home = AppRun.startHome();
		Shadows.shadowOf(home).clickMenuItem(R.id.option_menu);
		ListView options = (ListView) home.findViewById(R.id.listview_menu_options);
		AppRun.settle();
		// Position 2 is the third option, which the home screen maps to HelpActivity.
		options.performItemClick(options.getChildAt(2), 2, 2);
		HelpActivity help = AppRun.follow(home);
		ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
		String[] titles = { "Home Screen", "Prescription Screen", "Patient History", "Main Menu",
				"Recent Prescriptions", "Demo Mode" };
		assertEquals(titles.length, pager.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			pager.setCurrentItem(i, false);
			AppRun.settle();
			Object page = pager.getAdapter().instantiateItem(pager, i);
			TextView title = (TextView) ((android.app.Fragment) page).getView().findViewById(R.id.tv_help_page_name);
			assertEquals(titles[i], title.getText().toString());
		}
		Shadows.shadowOf(help).clickMenuItem(android.R.id.home);
		assertTrue(help.isFinishing());
	}
}
