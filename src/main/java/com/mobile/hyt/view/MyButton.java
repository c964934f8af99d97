package com.mobile.hyt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A Button that knows the (group, child) place of the expandable list it is bound to and tells its
 * listener that place on each tap.
 */
public class MyButton extends Button {

	public interface OnMyClickListener {
		void onMyClick(View v, int groupPosition, int childPosition);
	}

	private OnMyClickListener mListener;
	private int mGroup;
	private int mChild;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMyClickListener(OnMyClickListener listener) {
		mListener = listener;
	}

	public void setPosition(int groupPosition, int childPosition) {
		mGroup = groupPosition;
		mChild = childPosition;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mListener != null) {
			mListener.onMyClick(this, mGroup, mChild);
		}
		return handled;
	}
}
