package com.mobile.hyt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

/**
 * A CheckBox that knows the list position it is bound to and tells its listener that position and
 * its new state on each tap.
 */
public class MyCheckBox extends CheckBox {

	public interface OnMyClickListener {
		void onMyClick(View v, int position, boolean checked);
	}

	private OnMyClickListener mListener;
	private int mPosition;

	public MyCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMyClickListener(OnMyClickListener listener) {
		mListener = listener;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mListener != null) {
			mListener.onMyClick(this, mPosition, isChecked());
		}
		return handled;
	}
}
