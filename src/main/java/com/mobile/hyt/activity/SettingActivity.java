/*
 * Settings screen with no content: it registers itself with MyEyeApplication after the base
 * onCreate, sets no layout in MyOnCreate and ignores clicks and SDK results.
 */
package com.mobile.hyt.activity;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.base.BaseActivity;

/**
 *  系统设置
 */
public class SettingActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
