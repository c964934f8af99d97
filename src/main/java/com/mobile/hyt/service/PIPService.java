/*
 * Service that shows the pipview layout as a 200x200 floating window at the top-left corner and
 * lets the user drag it. The touch listener keeps the latest raw position in x and y, and records
 * the touch point inside the view on ACTION_DOWN. Each move or release then places the window so
 * that this point stays under the finger. onDestroy removes the window added in onCreate.
 */
package com.mobile.hyt.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;

@SuppressWarnings("deprecation")
public class PIPService extends Service {

	private WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = null;
	private View mLayout = null;
	private int state;
	private float x;
	private float y;
	private float StartX;
	private float StartY;
	private float mTouchStartX;
	private float mTouchStartY;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLayout = LayoutInflater.from(this).inflate(R.layout.pipview, null);
		createView();

	}

	/**
	 * 创建悬浮窗口
	 */
	private void createView() {
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The params object belongs to the application, so the position written here stays on it
		// after this service ends.
		wmParams = ((MyEyeApplication) getApplication()).getMywmParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// FLAG_NOT_FOCUSABLE sends key input and focus to the windows beneath the floating view.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = 200;
		wmParams.height = 200;
		wmParams.format = 1;
		wm.addView(mLayout, wmParams);

		mLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				y = event.getRawY() - 25; // 25是系统状态栏的高度
				Log.i("currP", "currX" + x + "====currY" + y);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					state = MotionEvent.ACTION_DOWN;
					StartX = x;
					StartY = y;
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					Log.i("startP", "startX" + mTouchStartX + "====startY"
							+ mTouchStartY);
					break;
				case MotionEvent.ACTION_MOVE:
					state = MotionEvent.ACTION_MOVE;
					updateViewPosition();
					break;

				case MotionEvent.ACTION_UP:
					state = MotionEvent.ACTION_UP;
					updateViewPosition();
					// The offsets are cleared on release; the next ACTION_DOWN sets them again
					// before any move uses them.
					mTouchStartX = mTouchStartY = 0;
					break;
				}
				return true;
			}
		});
	}

	/**
	 * 更新悬浮窗口位置
	 */
	private void updateViewPosition() {
		// Example: a raw touch at (300, 425) with a view-local point of (50, 40) gives y 400 and
		// places the window at (250, 360).
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(mLayout, wmParams);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		wm.removeView(mLayout);
		super.onDestroy();
	}

}
