/*
 * Edits three alarm configurations of the selected device, motion detection, shelter (blind)
 * detection and video loss, through the fetch and save sequence in DevConfigBase. All three are
 * registered for both reading and writing and are mapped onto seven on/off image checks. UpdataUI
 * copies the structs into the checks after loading and copies the checks back into the structs
 * before saving.
 */
package com.mobile.hyt.setting;

import android.os.Bundle;

import com.lib.ECONFIG;
import com.lib.sdk.struct.SDK_BLINDDETECTCONFIG;
import com.lib.sdk.struct.SDK_MOTIONCONFIG;
import com.lib.sdk.struct.SDK_VIDEOLOSSCONFIG;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;

public class DevAlarmSettingActivity extends DevConfigBase {
	
	SDK_MOTIONCONFIG		_motion = new SDK_MOTIONCONFIG();
	SDK_BLINDDETECTCONFIG	_blind  = new SDK_BLINDDETECTCONFIG();
	SDK_VIDEOLOSSCONFIG		_loss   = new SDK_VIDEOLOSSCONFIG();
	/**
	 * Read from DataCenter once, when the activity is built; it picks which bit of the record and
	 * snapshot masks this screen toggles.
	 */
	int						_chn    = DataCenter.Instance().nOptChannel;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_alarm_setting);
		
		SetTitle(R.string.Configure_Alarm);
		
		// The order of registration is the order of fetching and saving: motion, then shelter,
		// then video loss.
		AddGetAndSetCfg(new ConfigParam(ECONFIG.MOTION, _motion));
		AddGetAndSetCfg(new ConfigParam(ECONFIG.SHELTER, _blind));
		AddGetAndSetCfg(new ConfigParam(ECONFIG.VIDEO_LOSS, _loss));
		
		InitImageCheck(R.id.loss_st_0_bEnable);
		InitImageCheck(R.id.motion_st_0_bEnable);
		InitImageCheck(R.id.motion_record_bEnable);
		InitImageCheck(R.id.motion_image_bEnable);
		InitImageCheck(R.id.blind_st_0_bEnable);
		InitImageCheck(R.id.blind_record_bEnable);
		InitImageCheck(R.id.blind_image_bEnable);
		
		GetConfig();
		MyEyeApplication.getInstance().addActivity(this);
	}

	/**
	 * Always returns 0, so SaveConfig is never stopped by this method.
	 */
	@Override
	public int UpdataUI(boolean bSaveToUI) {
		
		if (bSaveToUI) {
			SetValue(R.id.loss_st_0_bEnable, _loss.st_0_bEnable);
			
			SetValue(R.id.motion_st_0_bEnable, _motion.st_0_bEnable);
			SetValue(R.id.motion_record_bEnable, _motion.st_4_hEvent.st_10_bRecordEn);
			SetValue(R.id.motion_image_bEnable, _motion.st_4_hEvent.st_12_bSnapEn);
			
			SetValue(R.id.blind_st_0_bEnable, _blind.st_0_bEnable);
			SetValue(R.id.blind_record_bEnable, _blind.st_3_hEvent.st_10_bRecordEn);
			SetValue(R.id.blind_image_bEnable, _blind.st_3_hEvent.st_12_bSnapEn);
		} else {
			_loss.st_0_bEnable = GetIntValue(R.id.loss_st_0_bEnable) != 0;
			
			_motion.st_0_bEnable = GetIntValue(R.id.motion_st_0_bEnable) != 0;
			_motion.st_4_hEvent.st_10_bRecordEn = GetIntValue(R.id.motion_record_bEnable) != 0;
			// Besides the enable flag, the per-channel bit in dwRecord is set or cleared as well.
			// For _chn 2 the mask is 1 << 2 = 4: OR sets bit 2, and AND with ~4 clears it, leaving
			// the other channels' bits unchanged.
			if (_motion.st_4_hEvent.st_10_bRecordEn)
				_motion.st_4_hEvent.st_00_dwRecord |= 1 << _chn;
			else
				_motion.st_4_hEvent.st_00_dwRecord &= ~(1 << _chn);

			_motion.st_4_hEvent.st_12_bSnapEn = GetIntValue(R.id.motion_image_bEnable) != 0;
			if (_motion.st_4_hEvent.st_12_bSnapEn)
				_motion.st_4_hEvent.st_03_dwSnapShot |= 1 << _chn;
			else
				_motion.st_4_hEvent.st_03_dwSnapShot &= ~(1 << _chn);
			
			// Shelter detection keeps its event struct in st_3_hEvent rather than st_4_hEvent, but
			// uses the same per-channel bit scheme.
			_blind.st_0_bEnable = GetIntValue(R.id.blind_st_0_bEnable) != 0;
			_blind.st_3_hEvent.st_10_bRecordEn = GetIntValue(R.id.blind_record_bEnable) != 0;
			if (_blind.st_3_hEvent.st_10_bRecordEn)
				_blind.st_3_hEvent.st_00_dwRecord |= 1 << _chn;
			else
				_blind.st_3_hEvent.st_00_dwRecord &= ~(1 << _chn);
			_blind.st_3_hEvent.st_12_bSnapEn = GetIntValue(R.id.blind_image_bEnable) != 0;
			if (_blind.st_3_hEvent.st_12_bSnapEn)
				_blind.st_3_hEvent.st_03_dwSnapShot |= 1 << _chn;
			else
				_blind.st_3_hEvent.st_03_dwSnapShot &= ~(1 << _chn);
		}
		return 0;
	}
}
