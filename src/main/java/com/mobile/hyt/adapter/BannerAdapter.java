/*
 * Serves prebuilt views as pages: each view is added when its page is made, is its own page key,
 * and is removed when the page goes.
 */
package com.mobile.hyt.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a ViewPager made of ready views, one per list item, in its order.
 */
public class BannerAdapter extends PagerAdapter {
	private final List<? extends View> mViews;

	public BannerAdapter(List<? extends View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The keys are the views themselves, so identity is the match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mViews.get(position);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view lets it be added again when its page returns.
		container.removeView((View) object);
	}
}
