/*
 * Animation listener that acts only at the end, making the held view clickable again; start and
 * repeat do nothing.
 */
package com.mobile.hyt.utils;

import android.view.View;
import android.view.animation.Animation;

/** Makes the view clickable again once the animation (the last step of a flip) ends. */
public class CanClickAnimationListener implements Animation.AnimationListener {

	private final View view;

	public CanClickAnimationListener(View view) {
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setClickable(true);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
