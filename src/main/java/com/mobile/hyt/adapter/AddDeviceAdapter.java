/*
 * Serves a fixed list of fragments as ViewPager pages and keeps the caller's list itself, so its
 * order is the page order.
 */
package com.mobile.hyt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one per fragment of the list, in its order.
 */
public class AddDeviceAdapter extends FragmentPagerAdapter {
	private final List<Fragment> mFragments;

	public AddDeviceAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The position must lie within the list, or get throws.
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
