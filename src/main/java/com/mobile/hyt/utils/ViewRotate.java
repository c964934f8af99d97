/*
 * Flips a card view between two faces with a two-stage 3D rotation, each stage lasting 400 ms. A
 * click disables bg and turns it from 0 to 90 degrees. When that stage ends, DisplayNextView hides
 * the current face and posts SwapViews, which turns bg from 90 to 180 degrees. When the second
 * stage ends, bg is re-enabled, the other face fades in, and now_zhengfan flips. now_zhengfan is
 * true while page1 is the face being shown.
 */
package com.mobile.hyt.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import com.mobile.hyt.R;

public class ViewRotate implements View.OnClickListener {

	// 显示背景
	private View bg;

	// 正面
	private View page1;

	// 反面
	private View page2;

	// 正反转换
	private boolean now_zhengfan;

	/**
	 * bg is the view that rotates. page1 starts out as the visible face.
	 */
	public ViewRotate(Context context, View convertView, View page1, View page2, LayoutInflater mInflater) {
		super();

		// 初始化变量
		this.bg = convertView;

		this.page1 = page1;

		this.page2 = page2;

		// 初始正面
		now_zhengfan = true;

		// 动画效果
		AnimationUtils.loadAnimation(context, R.anim.my_alpha_action);

		// 初始化View
		init();

	}

	public void init() {
	}

	/**
	 * Runs at the end of a rotation stage. With swap true it starts the second stage. With swap
	 * false it shows the other face.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {

		private final int mPosition;
		private final boolean swap;

		private DisplayNextView(int position, boolean swap) {
			mPosition = position;
			this.swap = swap;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting SwapViews defers the next rotation until after this callback returns. The
			// face being left is hidden at the 90 degree point, where it is edge-on.
			if (swap) {
				bg.post(new SwapViews(mPosition));

				if (now_zhengfan) {
					page1.setVisibility(View.INVISIBLE);
				} else {
					page2.setVisibility(View.INVISIBLE);
				}
			} else {
				// The listener is created with swap false only when mPosition is above -1, so this
				// branch only follows the 90 to 180 degree stage.
				bg.setEnabled(true);
				if (now_zhengfan) {
					page2.setVisibility(View.VISIBLE);

					// Fades the face in over 400 ms, starting 100 ms after the flip ends.
					AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
					alphaAnim.setDuration(400);
					alphaAnim.setStartOffset(100);
					alphaAnim.setAnimationListener(new CanClickAnimationListener(bg));
					page2.startAnimation(alphaAnim);

					now_zhengfan = false;

				} else {
					page1.setVisibility(View.VISIBLE);

					now_zhengfan = true;

					bg.setClickable(false);

					AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
					alphaAnim.setDuration(400);
					alphaAnim.setStartOffset(100);
					alphaAnim.setAnimationListener(new CanClickAnimationListener(bg));
					page1.startAnimation(alphaAnim);
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Rotates about the centre of bg. For example, a 200 by 100 view pivots at (100, 50). The
	 * first stage accelerates, and its end is picked up by DisplayNextView with swap true.
	 */
	public void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = bg.getWidth() / 2.0f;
		final float centerY = bg.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3d rotation = new Rotate3d(start, end, centerX, centerY, 310, false);
		rotation.setDuration(400);
		rotation.setFillAfter(false);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position, true));

		bg.startAnimation(rotation);
	}

	private final class SwapViews implements Runnable {

		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			// The centre is read again here because bg may have been resized since the first stage
			// began.
			final float centerX = bg.getWidth() / 2.0f;
			final float centerY = bg.getHeight() / 2.0f;
			Rotate3d rotation;

			// onClick passes 0, so it takes the 90 to 180 degree branch. A negative position turns
			// back to 0 degrees and has no end listener, so the faces are not swapped.
			if (mPosition > -1) {
				rotation = new Rotate3d(90, 180, centerX, centerY, 310, false);
				rotation.setAnimationListener(new DisplayNextView(mPosition, false));
			} else {
				rotation = new Rotate3d(90, 0, centerX, centerY, 310, false);
			}

			rotation.setDuration(400);
			rotation.setFillAfter(false);
			rotation.setInterpolator(new DecelerateInterpolator());

			bg.startAnimation(rotation);

			// Keeps bg disabled during the second stage, so a click cannot start a new flip
			// partway through.
			bg.setEnabled(false);
		}
	}

	/**
	 * 点击View的翻转动画
	 */
	@Override
	public void onClick(View v) {
		// Disabled first, so that repeated taps are ignored until the flip has finished.
		bg.setEnabled(false);

		applyRotation(0, 0, 90);
	}
}
