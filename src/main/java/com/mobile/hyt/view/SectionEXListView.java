package com.mobile.hyt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that pins the header of the group at its top (the header view is filled
 * by the adapter); the next group's row pushes it up. A tap on the pinned header goes to the
 * OnHeadClickListener with that group's position.
 */
public class SectionEXListView extends ExpandableListView {

	/** Header states of getSectionEXHeaderState: 0 hidden, 1 pinned, 2 pushed by the next row. */
	public interface SectionEXHeaderAdapter {
		int getSectionEXHeaderState(int groupPosition, int childPosition);

		void configureSectionEXHeader(View header, int groupPosition, int childPosition, int alpha);

		void setGroupClickStatus(int groupPosition, int status);

		int getGroupClickStatus(int groupPosition);
	}

	public interface OnHeadClickListener {
		boolean onHeadClick(int groupPosition);
	}

	private SectionEXHeaderAdapter mAdapter;
	private OnHeadClickListener mHeadClickListener;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderGroup;

	public SectionEXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeaderView(View view) {
		mHeaderView = view;
		requestLayout();
	}

	public void setOnHeadClickListener(OnHeadClickListener listener) {
		mHeadClickListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = (SectionEXHeaderAdapter) adapter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		mHeaderVisible = false;
		if (mHeaderView == null || mAdapter == null || getChildCount() == 0) {
			return;
		}
		long pos = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(pos);
		int child = getPackedPositionChild(pos);
		int state = mAdapter.getSectionEXHeaderState(group, child);
		if (state == 0) {
			return;
		}
		mAdapter.configureSectionEXHeader(mHeaderView, group, child, 255);
		// Measured again: the texts just set have to be given their width.
		measureChild(mHeaderView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		int height = mHeaderView.getMeasuredHeight();
		int y = state == 2 ? Math.min(0, getChildAt(0).getBottom() - height) : 0;
		mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + height);
		mHeaderVisible = true;
		mHeaderGroup = group;
		drawChild(canvas, mHeaderView, getDrawingTime());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderVisible && ev.getY() <= mHeaderView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP && mHeadClickListener != null) {
				mHeadClickListener.onHeadClick(mHeaderGroup);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
