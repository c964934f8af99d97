/*
 * Screen that shows the activity_video_list layout and registers itself with MyEyeApplication; it
 * handles no clicks and returns 0 for every SDK result.
 */
package com.mobile.hyt.activity;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;

/**
 * 抓拍图片和录像
 */
public class VideoListActivity extends BaseActivity {

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_video_list);
		MyEyeApplication.getInstance().addActivity(this);
	}

	@Override
	public void OnClicked(int id) {
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

}
