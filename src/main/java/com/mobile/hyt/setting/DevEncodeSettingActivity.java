/*
 * Edits the main and sub stream encoding of the channel chosen in DataCenter, keeping their
 * combined cost within the device's per-channel power. The whole encode config is registered with
 * the base class for get and set, while the encode ability is requested separately and lands in
 * _eab through OnFunSDKResult. UpdataUI copies the channel entry into the widgets, or back out
 * again. Each resolution and frame spinner starts with only its current value, and its full
 * choices are built on touch from support bitmasks and a pixels-per-second budget.
 */
package com.mobile.hyt.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.basic.G;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.CONFIG_EncodeAbility;
import com.lib.sdk.struct.SDK_CONFIG_ENCODE_SIMPLIIFY;
import com.lib.sdk.struct.SDK_EncodeConfigAll_SIMPLIIFY;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;

public class DevEncodeSettingActivity extends DevConfigBase implements
		View.OnTouchListener, AdapterView.OnItemSelectedListener {

	SDK_EncodeConfigAll_SIMPLIIFY _cfg = new SDK_EncodeConfigAll_SIMPLIIFY();
	SDK_CONFIG_ENCODE_SIMPLIIFY _chnCfg;
	CONFIG_EncodeAbility _eab = new CONFIG_EncodeAbility();

	/**
	 * Read once, when the activity object is built.
	 */
	int _chnIndex = DataCenter.Instance().nOptChannel;
	/**
	 * Index of the cheapest sub resolution allowed under any supported main resolution; -1 means
	 * it is not known yet.
	 */
	int _nMinSubRes = -1;
	/**
	 * Last main resolution and frame rate seen; onItemSelected compares against them to skip
	 * events that change nothing.
	 */
	int _nLastRes = 0;
	int _nLastRate = 0;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_encode_setting);
		SetTitle(R.string.Configure_Encoding);

		int[] arrPrompt = { R.string.Bad, R.string.Poor, R.string.General,
				R.string.Good, R.string.Better, R.string.Best };
		// Quality values 1 to 6 follow the labels from Bad to Best.
		int[] arrVal = { 1, 2, 3, 4, 5, 6 };
		InitSpinnerText(R.id.sp_main_definition, arrPrompt, arrVal);
		InitSpinnerText(R.id.sp_sub_definition, arrPrompt, arrVal);

		ConfigParam cp = new ConfigParam(ECONFIG.SYSENCODE_SIMPLIIFY, _cfg);
		// The config comes back as one structure with an entry per channel, and this activity
		// edits just one of them.
		cp.chnnel = -1;
		AddGetAndSetCfg(cp);
		// The answer arrives later, in OnFunSDKResult; until then _eab holds only its initial
		// values.
		FunSDK.DevGetConfig(GetId(), DataCenter.Instance().strOptDevID,
				ECONFIG.ABILTY_ENCODE, G.Sizeof(_eab), -1, 5000, 0);

		// _chnCfg is the same object as the array element, so edits made in UpdataUI end up in
		// _cfg. It stays null if the index is out of range.
		if (_chnIndex >= 0 && _chnIndex < _cfg.st_0_vEncodeConfigAll.length)
			_chnCfg = _cfg.st_0_vEncodeConfigAll[_chnIndex];

		int[] idSpinners = { R.id.sp_main_resolution, R.id.sp_main_frame,
				R.id.sp_sub_resolution, R.id.sp_sub_frame };
		for (int i = 0; i < idSpinners.length; i++) {
			Spinner sp = (Spinner) findViewById(idSpinners[i]);
			sp.setOnTouchListener(this);
			// The sub frame spinner gets only the touch listener, so picking a sub rate starts no
			// automatic follow-up.
			if (i < 3) {
				sp.setOnItemSelectedListener(this);
			}
		}
		InitImageCheck(R.id.ck_main_voice);
		InitImageCheck(R.id.ck_sub_video);
		InitImageCheck(R.id.ck_sub_voice);
		GetConfig();
		MyEyeApplication.getInstance().addActivity(this);
		
	}
	

	@Override
	public void OnClicked(int id) {
		super.OnClicked(id);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		case 5107:
			if (msgContent.arg3 == ECONFIG.ABILTY_ENCODE) {
				// A negative result leaves _eab untouched, but the message is still consumed here
				// rather than passed to the base class.
				if (msg.arg1 >= 0) {
					G.BytesToObj(_eab, msgContent.pData);
				}
				return 0;
			}
		}
		return super.OnFunSDKResult(msg, msgContent);
	}

	/**
	 * Scans every sub resolution bit allowed under every supported main resolution and keeps the
	 * one with the fewest pixels. Example: if CIF (101376) and QCIF (25344) are allowed,
	 * _nMinSubRes becomes 4. It stays -1 when no bit is set, and the return value is always 0.
	 */
	int InitMinSubRes() {
		int nMinResSize = 0;
		int nMainMark = GetMainResMark();
		for (int j = 0; j < N_RESOLUTION_COUNT; j++) {
			if ((nMainMark & (1 << j)) != 0) {

				int nSubResMark = GetSubResMark(j);
				for (int i = 0; i < N_RESOLUTION_COUNT; i++) {
					if ((nSubResMark & (1 << i)) != 0
							&& (nMinResSize == 0 || nMinResSize > GetResolutionSize(i)))
						nMinResSize = GetResolutionSize(_nMinSubRes = i);
				}

			}
		}
		return 0;
	}

	@Override
	public int UpdataUI(boolean bCheck) {

		// Computed lazily because the ability reply may arrive after onCreate, and tried again on
		// each call while still -1.
		if (_nMinSubRes == -1) {
			InitMinSubRes();
		}

		if (bCheck) {
			// Recording these first makes the selection events from the initial values look like
			// no change in onItemSelected.
			_nLastRes = _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution;
			_nLastRate = _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS;

			// Each spinner gets a one-item list holding just the current value; onTouch widens it
			// before the dropdown opens.
			String[] mainRes = { GetResFromIndex(_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution) };
			int[] mainResValue = { _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution };
			InitSpinnerText(R.id.sp_main_resolution, mainRes, mainResValue);

			String[] subRes = { GetResFromIndex(_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution) };
			int[] subResValue = { _chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution };
			InitSpinnerText(R.id.sp_sub_resolution, subRes, subResValue);

			String[] mainRate = { _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS
					+ "" };
			int[] mainRateValue = { _chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS };
			InitSpinnerText(R.id.sp_main_frame, mainRate, mainRateValue);

			String[] subRate = { _chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS
					+ "" };
			int[] subRateValue = { _chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS };
			InitSpinnerText(R.id.sp_sub_frame, subRate, subRateValue);

			SetValue(R.id.sp_main_resolution, _nLastRes);
			SetValue(R.id.sp_main_frame, _nLastRate);
			SetValue(R.id.sp_main_definition,
					_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_3_iQuality);
			SetValue(R.id.ck_main_voice,
					_chnCfg.st_0_dstMainFmt.st_3_bAudioEnable);

			SetValue(R.id.sp_sub_resolution,
					_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution);
			SetValue(R.id.sp_sub_frame,
					_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS);
			SetValue(R.id.sp_sub_definition,
					_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_3_iQuality);
			SetValue(R.id.ck_sub_voice,
					_chnCfg.st_1_dstExtraFmt.st_3_bAudioEnable);
			SetValue(R.id.ck_sub_video,
					_chnCfg.st_1_dstExtraFmt.st_2_bVideoEnable);
		} else {
			_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution = GetIntValue(R.id.sp_main_resolution);
			_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS = GetIntValue(R.id.sp_main_frame);
			_chnCfg.st_0_dstMainFmt.st_0_vfFormat.st_3_iQuality = GetIntValue(R.id.sp_main_definition);
			_chnCfg.st_0_dstMainFmt.st_3_bAudioEnable = (byte) GetIntValue(R.id.ck_main_voice);

			_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution = GetIntValue(R.id.sp_sub_resolution);
			_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS = GetIntValue(R.id.sp_sub_frame);
			_chnCfg.st_1_dstExtraFmt.st_0_vfFormat.st_3_iQuality = GetIntValue(R.id.sp_sub_definition);
			_chnCfg.st_1_dstExtraFmt.st_2_bVideoEnable = (byte) GetIntValue(R.id.ck_sub_video);
			// With sub video off, sub audio is forced off as well, and its checkbox is cleared to
			// match.
			if (_chnCfg.st_1_dstExtraFmt.st_2_bVideoEnable == 0) {
				_chnCfg.st_1_dstExtraFmt.st_3_bAudioEnable = 0;
				SetValue(R.id.ck_sub_voice, 0);
			} else {
				_chnCfg.st_1_dstExtraFmt.st_3_bAudioEnable = (byte) GetIntValue(R.id.ck_sub_voice);
			}
		}

		return 0;
	}

	/**
	 * Bitmask of main resolutions, where bit i means the resolution at index i. The per-channel
	 * size mask wins, and the encode-info mask is used only when it is 0.
	 */
	int GetMainResMark() {
		int nRetMark = _eab.st_3_ImageSizePerChannel[_chnIndex];
		if (nRetMark == 0) {
			nRetMark = _eab.st_5_vEncodeInfo[_chnIndex].st_5_uiResolution;
		}
		return nRetMark;
	}

	/**
	 * Sub resolutions depend on the chosen main resolution; the combined-encode mask is the
	 * fallback when the per-main entry is 0.
	 */
	int GetSubResMark(int nMainRes) {
		int nRetMark = _eab.st_8_ExImageSizePerChannelEx[_chnIndex][nMainRes];
		if (nRetMark == 0) {
			nRetMark = _eab.st_6_vCombEncInfo[_chnIndex].st_5_uiResolution;
		}
		return nRetMark;
	}

	/**
	 * Out-of-range indexes give an empty label rather than throwing.
	 */
	String GetResFromIndex(int index) {
		return index >= 0 && index < N_RESOLUTION_COUNT ? s_res_str_0[index]
				: "";
	}

	/**
	 * Out-of-range indexes, -1 included, cost the same as index 0, which is 405504.
	 */
	int GetResolutionSize(int nResIndex) {
		return nResIndex >= 0 && nResIndex < N_RESOLUTION_COUNT ? s_res_size[nResIndex]
				: s_res_size[0];
	}

	/**
	 * Highest fps from 25 down whose cost fits. Example: budget 25,000,000 at 1080P (2073600)
	 * gives 12, because 13 would cost 26,956,800. It yields 0 when not even 1 fps fits, a negative
	 * budget included.
	 */
	int GetMaxRate(int nLastAbility, int nResIndex) {
		int nResSize = GetResolutionSize(nResIndex);
		int i = 25;
		for (i = 25; i > 0 && nResSize * i > nLastAbility; i--)
			;
		return i;
	}

	/**
	 * Keeps each supported bit whose pixels times nRate fit the budget. Example: with a budget of
	 * 1,000,000 at 1 fps, 720P (921600) stays and 960 (1228800) drops.
	 */
	int GetResMark(int nLastAbility, int nRate, int nSupportResMark) {
		int nRetMark = 0;
		for (int i = 0; i < N_RESOLUTION_COUNT; i++) {
			if ((nSupportResMark & (1 << i)) != 0
					&& GetResolutionSize(i) * nRate <= nLastAbility) {
				nRetMark |= (1 << i);
			}
		}
		return nRetMark;
	}

	/**
	 * Power left after one stream. Example: 60,000,000 minus 1080P at 25 fps (51,840,000) leaves
	 * 8,160,000, which can be negative.
	 */
	int GetLastAbility(int nMaxPower, int nResIndex, int nRate) {
		return nMaxPower - GetResolutionSize(nResIndex) * nRate;
	}

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			// The budget reserves the cheapest sub resolution at 1 fps, so whatever main choice is
			// made still leaves room for some sub stream.
			case R.id.sp_main_resolution: {
				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], _nMinSubRes,
						1);
				int nSupportResMark = GetMainResMark();
				int nRate = GetIntValue(R.id.sp_main_frame);
				int nRetMark = GetResMark(nLastAbility, nRate, nSupportResMark);
				UpdateResSpanner(R.id.sp_main_resolution, nRetMark);
				break;
			}
			case R.id.sp_main_frame: {
				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], _nMinSubRes,
						1);
				int nRes = GetIntValue(R.id.sp_main_resolution);
				int nMaxRate = GetMaxRate(nLastAbility, nRes);
				UpdateRateSpanner(R.id.sp_main_frame, nMaxRate);
				break;
			}
			// The sub stream gets what the current main resolution and rate leave over; a rate of
			// 1 lists every sub resolution that fits at all.
			case R.id.sp_sub_resolution: {
				int nMyRes = GetIntValue(R.id.sp_main_resolution);
				int nMyRate = GetIntValue(R.id.sp_main_frame);
				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], nMyRes,
						nMyRate);
				int nSupportResMark = GetSubResMark(nMyRes);
				int nSubRate = 1;
				int nRetMark = GetResMark(nLastAbility, nSubRate,
						nSupportResMark);
				UpdateResSpanner(R.id.sp_sub_resolution, nRetMark);
				break;
			}
			case R.id.sp_sub_frame: {
				int nMyRes = GetIntValue(R.id.sp_main_resolution);
				int nMyRate = GetIntValue(R.id.sp_main_frame);
				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], nMyRes,
						nMyRate);
				int nSubRes = GetIntValue(R.id.sp_sub_resolution);
				int nMaxRate = GetMaxRate(nLastAbility, nSubRes);
				UpdateRateSpanner(R.id.sp_sub_frame, nMaxRate);
				break;
			}
			}
		}
		// Returning false lets the spinner go on handling the touch and open its now rebuilt
		// dropdown.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.sp_main_resolution:
		case R.id.sp_main_frame: {
			int nMyRes = GetIntValue(R.id.sp_main_resolution);
			int nMyRate = GetIntValue(R.id.sp_main_frame);
			// The non-short-circuit | still acts as "either changed". Updating the last values
			// here stops the same pair from being handled twice.
			if (_nLastRes != nMyRes | nMyRate != _nLastRate) {

				_nLastRes = nMyRes;
				_nLastRate = nMyRate;
				int nLastAbility = GetLastAbility(
						_eab.st_2_nMaxPowerPerChannel[_chnIndex], nMyRes,
						nMyRate);
				int nSupportResMark = GetSubResMark(nMyRes);
				int nSubRes = GetIntValue(R.id.sp_sub_resolution);
				int nSubRate = GetIntValue(R.id.sp_sub_frame);
				int nRetMark = GetResMark(nLastAbility, nSubRate,
						nSupportResMark);
				// Current sub stream no longer fits: pick the highest rate that still allows a sub resolution
				if ((nRetMark & (1 << nSubRes)) == 0) {
					nRetMark = GetResMark(nLastAbility, 1, nSupportResMark);
					UpdateResSpanner(R.id.sp_sub_resolution, nRetMark);
					// From 25 down, the first rate at which any resolution fits wins, paired with
					// the lowest-indexed bit, which is not always the smallest. If nothing fits
					// even at 1 fps, no value is changed.
					for (int j = 25; j > 0; j--) {
						nRetMark = GetResMark(nLastAbility, j, nSupportResMark);
						for (int i = 0; i < N_RESOLUTION_COUNT; i++) {
							if ((nRetMark & (1 << i)) != 0) {
								SetValue(R.id.sp_sub_resolution, i);
								UpdateRateSpanner(R.id.sp_sub_frame, j);
								SetValue(R.id.sp_sub_frame, j);
								return;
							}
						}
					}
				}
			}
			break;
		}
		case R.id.sp_sub_resolution: {
			int nMyRes = GetIntValue(R.id.sp_main_resolution);
			int nMyRate = GetIntValue(R.id.sp_main_frame);
			int nLastAbility = GetLastAbility(
					_eab.st_2_nMaxPowerPerChannel[_chnIndex], nMyRes, nMyRate);
			int nSupportResMark = GetSubResMark(nMyRes);
			int nSubRes = GetIntValue(R.id.sp_sub_resolution);
			int nSubRate = GetIntValue(R.id.sp_sub_frame);
			int nRetMark = GetResMark(nLastAbility, nSubRate, nSupportResMark);
			// The sub resolution is kept and the rate is lowered instead. Example: a budget of
			// 1,000,000 with VGA (307200) gives 3 fps, since 4 would cost 1,228,800.
			if ((nRetMark & (1 << nSubRes)) == 0) {
				for (int j = 25; j > 0; j--) {
					nRetMark = GetResMark(nLastAbility, j, nSupportResMark);
					if ((nRetMark & (1 << nSubRes)) != 0) {
						UpdateRateSpanner(R.id.sp_sub_frame, j);
						SetValue(R.id.sp_sub_frame, j);
						return;
					}
				}
			}
			break;
		}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	
	

	/**
	 * Rebuilds the choices in index order from the bits set in nMark, then tries to reselect the
	 * value that was shown before.
	 */
	void UpdateResSpanner(int id, int nMark) {
		int nCount = 0;
		for (int i = 0; i < N_RESOLUTION_COUNT; i++) {
			if ((nMark & (1 << i)) != 0)
				nCount++;
		}
		String[] sv = new String[nCount];
		int[] vs = new int[nCount];
		int j = 0;
		for (int i = 0; i < N_RESOLUTION_COUNT; i++) {
			if ((nMark & (1 << i)) != 0) {
				sv[j] = GetResFromIndex(i);
				vs[j] = i;
				j++;
			}
		}
		int old = GetIntValue(id);
		InitSpinnerText(id, sv, vs);
		SetValue(id, old);
	}

	/**
	 * Lists 1 to nMaxRate. A value of 0 gives an empty list, and callers pass only results of
	 * GetMaxRate or loop values from 1 to 25.
	 */
	void UpdateRateSpanner(int id, int nMaxRate) {
		String[] sv = new String[nMaxRate];
		int[] vs = new int[nMaxRate];
		for (int i = 0; i < nMaxRate; i++) {
			sv[i] = "" + (i + 1);
			vs[i] = i + 1;
		}
		int old = GetIntValue(id);
		InitSpinnerText(id, sv, vs);
		SetValue(id, old);
	}

	/**
	 * Labels indexed by resolution number; bit i of every mask in this class refers to entry i.
	 */
	public static final String s_res_str_0[] = { "D1", "HD1", "BCIF", "CIF",
			"QCIF", "VGA", "QVGA", "SVCD", "QQVGA", "ND1", "960H", "720P",
			"960", "UXGA ", "1080P", "WUXGA", "2_5M", "3M", "5M" };

	/**
	 * Must match the length of both tables.
	 */
	public int N_RESOLUTION_COUNT = 19;

	// Pixel count of each resolution, indexed like s_res_str_0
	static final int[] s_res_size = { 405504, 202752, 202752, 101376, 25344,
			307200, 76800, 230400, 20480, 46080, 534528, 921600, 1228800,
			1920000, 2073600, 2304000, 2635776, 3145728, 5271552 };

}
