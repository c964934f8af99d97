/*
 * Shows read-only details of the currently selected device, taken from DataCenter: name, serial
 * number, hardware and software versions, build time, uptime and connection mode. Tapping the
 * serial-number row or its icon opens QRCodeActivity with the serial number, and a touch listener
 * gives the row a grey pressed look. Every SDK result is ignored with a return of 0.
 */
package com.mobile.hyt.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.G;
import com.lib.MsgContent;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.DeviceInfo;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.utils.MyUtils;
import com.ui.base.APP;

public class DevAboutActivity extends BaseActivity implements View.OnTouchListener {
	
	private ImageView back, core;
	private RelativeLayout snLayout;
	private TextView name, sn, hard, soft, lastUpdate, runningTime, videoType;
	private DeviceInfo info;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_about);
		
		// May be null; initData then leaves every text view at its layout default.
		info = DataCenter.Instance().GetDevInfo();
		
		back  	 	 = (ImageView) 		findViewById(R.id.iv_dev_about_back_btn);
		snLayout     = (RelativeLayout)	findViewById(R.id.rl_dev_about_sn);
		name     	 = (TextView)  	 	findViewById(R.id.tv_dev_about_name);
		sn       	 = (TextView)  	 	findViewById(R.id.tv_dev_about_sn);
		core    	 = (ImageView) 		findViewById(R.id.iv_dev_about_sn_core);
		hard     	 = (TextView)  	 	findViewById(R.id.tv_dev_about_hardware_version);
		soft     	 = (TextView)  	 	findViewById(R.id.tv_dev_about_software_version);
		lastUpdate   = (TextView) 	 	findViewById(R.id.tv_dev_about_last_update);
		runningTime  = (TextView)	 	findViewById(R.id.tv_dev_about_running_time);
		videoType	 = (TextView)		findViewById(R.id.tv_dev_about_video_type);
		
		initData();
		
		back.setOnClickListener(this);
		snLayout.setOnClickListener(this);
		core.setOnClickListener(this);
		
		snLayout.setOnTouchListener(this);
		core.setOnTouchListener(this);
		
		MyEyeApplication.getInstance().addActivity(this);
	}
	
	private void initData() {
		if (info != null) {
			// The name is read from currentSDBDeviceInfo rather than from info, so that DataCenter
			// entry must be set too.
			name.setText(G.ToString(DataCenter.Instance().currentSDBDeviceInfo.st_1_Devname));
			sn.setText(getString(R.string.SerialNumber2) + G.ToString(info.info.st_04_sSerialNumber));
			hard.setText(G.ToString(info.info.st_17_sHardWare));
			soft.setText(G.ToString(info.info.st_00_sSoftWareVersion));
			// The parts are joined without zero padding, so a month of 3 or a minute of 7 appears
			// as one digit rather than 03 or 07.
			String sBuild = info.info.st_03_tmBuildTime.st_0_year + "-" + info.info.st_03_tmBuildTime.st_1_month + "-" +
					info.info.st_03_tmBuildTime.st_2_day + " " + info.info.st_03_tmBuildTime.st_4_hour + ":" +
					info.info.st_03_tmBuildTime.st_5_minute + ":" + info.info.st_03_tmBuildTime.st_6_second;
			lastUpdate.setText(sBuild);
			runningTime.setText(MyUtils.getUsedTime(info.info.st_15_uiDeviceRunTime));
			
			// 0 shows the P2P string and 1 the transmit string; any other value shows the literal
			// text IP.
			if (info.nNetConnnectType == 0) {
				videoType.setText(APP.GetString(R.string.P2P_Mode));
			} else if (info.nNetConnnectType == 1) {
				videoType.setText(APP.GetString(R.string.Transmit_Mode));
			} else {
				videoType.setText("IP");
			}
		}
	}

	@Override
	public void OnClicked(int id) {
		
		switch (id) {
		case R.id.iv_dev_about_back_btn:
			finish();
			break;
		// The row and its icon both open the QR screen with the serial number; control then
		// reaches default's break, which does nothing.
		case R.id.rl_dev_about_sn:
		case R.id.iv_dev_about_sn_core:
			Intent intent = new Intent(this, QRCodeActivity.class);
			intent.putExtra("code", G.ToString(info.info.st_04_sSerialNumber));
			startActivity(intent);
		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only the row changes colour, even when the touch lands on the icon.
			snLayout.setBackgroundColor(getResources().getColor(R.color.little_grey));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			snLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
			break;
		}
		
		// Returning false lets the click listener still receive the tap after the colour change.
		return false;
	}
}
