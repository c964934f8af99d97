/*
 * Application subclass that sets the photo and video paths and initialises FunSDK at startup. It
 * also keeps a list of added activities so that exit can finish all of them.
 */
package com.mobile.hyt;

import android.app.Activity;
import android.view.WindowManager;

import com.activeandroid.app.Application;
import com.lib.FunSDK;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class MyEyeApplication extends Application {
	private List<Activity> actList;
	private static MyEyeApplication application;
	public static int serverVersion = 2;

	/**
	 * Returns null until onCreate has run, since the static field is only set there.
	 */
	public static MyEyeApplication getInstance(){
		return application;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		actList = new ArrayList();
		// The snapshot, temporary image and video folders all sit under a MyEye directory inside
		// the media path from MyUtils.
		String sp = MyUtils.getMediaPath(this);
		Config.PATH_PHOTO = sp + "/MyEye/snapshot";
		Config.PATH_PHOTO_TEMP = sp + "/MyEye/temp_images";
		Config.PATH_VIDEO = sp + "/MyEye/videorecord";

		FunSDK.Init();
		_bInit = true;
		this.application = this;
	}
	
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	
	public WindowManager.LayoutParams getMywmParams(){
		return wmParams;
	}

	boolean _bInit = false;

	/**
	 * The list is created here too, in case an activity is added before onCreate.
	 */
	public void addActivity(Activity activity) {
		if (actList == null) {
			actList = new ArrayList();
		}
		 actList.add(activity);
	}

	public void exit() {
		for (Activity activity : actList) {
			activity.finish();
		}
	}
}
