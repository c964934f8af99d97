/*
 * Help screen built on BaseActivity whose shown methods add no behaviour: onCreate only forwards
 * to the base class, the click and creation hooks have empty bodies, and the SDK result callback
 * reports 0 for every message.
 */
package com.mobile.hyt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lib.MsgContent;
import com.mobile.hyt.adapter.MediaAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.view.MyListView;

public class HelpActivity extends BaseActivity implements View.OnClickListener
{
	private Button				mButton;
	private Intent				intent;
	private Context				mContext;
	private RelativeLayout		mFeature;
	private RelativeLayout		mFile;
	private RelativeLayout		mDevice;
	private RelativeLayout		mMonitor;
	private RelativeLayout		mDeclare;
	private View				mLayout;
	public MyListView			mPicturelv;

	private MediaAdapter		mPictureAdapter;
	private LayoutInflater		mInflater;

	/**
	 * 生命周期 ：创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The base class's onCreate still runs so its setup is kept; no layout is set in this
		// class.
		super.onCreate(savedInstanceState);
	}

	// 初始化方法
	private void init()
	{

	}

	// 销毁不用的activity
	public void onDestory()
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	@Override
	public void MyOnCreate(Bundle savedInstanceState)
	{
		
	}

	@Override
	public void OnClicked(int id)
	{
		
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex)
	{
		// Every SDK message is answered with 0, the same value the other activities return after
		// handling theirs.
		return 0;
	}
	

}
