/*
 * Shows and edits the device's record configuration. A SDK_RECORDCONFIG is registered with the
 * base class under ECONFIG.RECORD and then fetched with GetConfig. UpdataUI moves its three fields
 * between that object and the widgets in either direction. While the two seek bars move, their
 * text labels are refreshed with units taken from string resources.
 */
package com.mobile.hyt.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.SeekBar;

import com.lib.ECONFIG;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_RECORDCONFIG;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;

public class DevVideoSettingActivity extends DevConfigBase {

	SDK_RECORDCONFIG _cfg = new SDK_RECORDCONFIG();
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		
		setContentView( R.layout.activity_dev_video_setting );
		SetTitle(R.string.Configure_Video);
		// The config must be registered before GetConfig below, so that the fetch has a target to
		// fill.
		AddGetAndSetCfg( new ConfigParam(ECONFIG.RECORD ,  _cfg));
			
		// The record mode image toggles between checked_no, which stands for 0, and checked_yes,
		// which stands for 1.
		InitImageCheck(R.id.st_5_iRecordMode 	, R.drawable.checked_no, 0, R.drawable.checked_yes, 1);	
		GetConfig();
		MyEyeApplication.getInstance().addActivity(this);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		int id =  seekBar.getId();		
		switch(id){
		case R.id.st_0_iPreRecord:
			SetValue(R.id.st_0_iPreRecord_tv , progress 
					+getString(R.string.Second));
			break;
		case R.id.st_4_iPacketLength:
			// Packet length is kept at 1 or more. If the bar is dragged to 0, it is reset to 1 and
			// the label shows 1 followed by the minute string.
			if(progress <=0 ) {
				seekBar.setProgress(1);
				progress =1;
			}
			SetValue(R.id.st_4_iPacketLength_tv , progress 
					+getString(R.string.Minite));
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
	
		return super.OnFunSDKResult(msg, ex);
	}

	@Override
	public int UpdataUI(boolean bSaveToUI) {		
		
		// When true, the config values go into the widgets and the labels. When false, the widget
		// values are read back into _cfg.
		if( bSaveToUI ){
			SetValue(R.id.st_5_iRecordMode 		, _cfg.st_5_iRecordMode);
			SetValue(R.id.st_0_iPreRecord	 	, _cfg.st_0_iPreRecord);
			SetValue(R.id.st_4_iPacketLength 	, _cfg.st_4_iPacketLength);
						
			SetValue(R.id.st_0_iPreRecord_tv , 
					_cfg.st_0_iPreRecord +getString(R.string.Second));
			SetValue(R.id.st_4_iPacketLength_tv , 
					_cfg.st_4_iPacketLength +getString(R.string.Minite));
		}
		else{
			_cfg.st_5_iRecordMode	 	= GetIntValue(	R.id.st_5_iRecordMode );
			_cfg.st_0_iPreRecord	 	= GetIntValue(	R.id.st_0_iPreRecord  );
			_cfg.st_4_iPacketLength		= GetIntValue(	R.id.st_4_iPacketLength  );
		}		
		return 0;
	}

}
