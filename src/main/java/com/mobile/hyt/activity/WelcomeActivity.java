/*
 * Shows a splash layout that fades out using the alpha animation. Half a second after the
 * animation ends, it opens either the guide screen or the login screen and then finishes itself.
 * The choice comes from the "guide_activity" flag in the private "my_pref" preferences.
 */
package com.mobile.hyt.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lib.MsgContent;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;

public class WelcomeActivity extends BaseActivity{
	/**
	 * Created during field initialization on the UI thread, so the delayed navigation posted
	 * through it runs on the main looper.
	 */
	private Handler mHandler = new Handler();
	@Override
	public void OnClicked(int id) {

	}

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		View view = View.inflate(WelcomeActivity.this,R.layout.welcome_page, null);
		setContentView(view);
		//渐渐隐去的动画效果
		Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						//判断程序是否为第一次加载
						inLoginActivity();
					}
				}, 500);
			}
		});
	}
	private void inLoginActivity() {
		SharedPreferences prefsf = getSharedPreferences("my_pref", MODE_PRIVATE);	
		// A missing key reads as true, so the guide screen keeps opening until something stores
		// false under "guide_activity".
		boolean bguide=prefsf.getBoolean("guide_activity", true);
		if(bguide){
			openActivity(GuideActivity.class);
		}else{
			openActivity(LoginActivity.class);
		}
		// Runs after the target activity is started, so the splash is closed only once navigation
		// has been requested.
		defaultFinish();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

}
