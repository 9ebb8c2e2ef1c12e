/*
 * Stand-in for support-v13's FragmentStatePagerAdapter, which no registry serves: a small
 * working pager adapter over support-v4's PagerAdapter for android.app fragments, written for
 * this project's MedicinePagerAdapter and help pages. It keeps one fragment a position and
 * hands that same fragment back while it lives; it saves no fragment state.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
	private FragmentTransaction transaction = null;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	/**
	 * The fragment to show at a position; called once for each position that has none.
	 */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (fragment != null) {
			return fragment;
		}
		fragment = getItem(position);
		fragments.put(position, fragment);
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		fragments.remove(position);
		transaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
