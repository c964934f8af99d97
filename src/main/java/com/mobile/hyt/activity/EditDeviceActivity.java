/*
 * Shows the device edit layout and registers the activity with the MyEyeApplication singleton from
 * onCreate. The BaseActivity hooks are left empty: MyOnCreate does nothing, clicks are ignored and
 * OnFunSDKResult always returns 0.
 */
package com.mobile.hyt.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;

/**
 * 设备信息设置界面
 */
@SuppressLint("HandlerLeak")
public class EditDeviceActivity extends BaseActivity {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_edit);
		MyEyeApplication.getInstance().addActivity(this);

	}

	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public void OnClicked(int id) {
		
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

  
}
