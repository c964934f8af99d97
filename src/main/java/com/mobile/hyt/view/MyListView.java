package com.mobile.hyt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh (PullRefresh): one header row, so item positions are list
 * index + 1.
 */
public class MyListView extends ListView {

	public interface IXListViewListener extends PullRefresh.Listener {
	}

	private final PullRefresh mPull;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullRefresh(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.mPullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mPull.mListener = listener;
	}

	public boolean isRefresh() {
		return mPull.mRefreshing;
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mPull.onTouchEvent(ev, super::onTouchEvent);
	}
}
