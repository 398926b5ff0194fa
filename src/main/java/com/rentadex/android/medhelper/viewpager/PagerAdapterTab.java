package com.rentadex.android.medhelper.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentadex.android.medhelper.root.R;

/**
 * Tabs of a ViewPager (R.id.viewpager), one layout a page, titled for the TabPageIndicator.
 */
public class PagerAdapterTab extends FragmentPagerAdapter {
	private final String[] mTitles;
	private final int[] mLayoutResIds;

	public PagerAdapterTab(FragmentManager fm, String[] titles, int[] layoutResIds) {
		super(fm);
		mTitles = titles;
		mLayoutResIds = layoutResIds;
	}

	@Override
	public Fragment getItem(int position) {
		return TabFragment.newInstance(mLayoutResIds[position]);
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}

	/**
	 * Adds every page under the tag that FragmentPagerAdapter looks for, so all pages have their
	 * views before the host's onStart, where the host looks up the views of every tab at once.
	 * The ViewPager then reuses them. Pages that already exist, after a recreation, are kept.
	 */
	public void preload(FragmentManager fm) {
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < getCount(); i++) {
			String tag = "android:switcher:" + R.id.viewpager + ":" + getItemId(i);
			if (fm.findFragmentByTag(tag) == null) {
				ft.add(R.id.viewpager, getItem(i), tag);
			}
		}
		ft.commit();
	}

	public static class TabFragment extends Fragment {

		public static TabFragment newInstance(int layoutResId) {
			TabFragment frag = new TabFragment();
			Bundle args = new Bundle();
			args.putInt("layout", layoutResId);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(getArguments().getInt("layout"), container, false);
		}
	}
}
