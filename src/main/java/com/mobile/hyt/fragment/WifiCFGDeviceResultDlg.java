/*
 * Plain dialog whose content is set to the dlg_wifi_cfg_result layout at construction.
 */
package com.mobile.hyt.fragment;

import android.app.Dialog;
import android.content.Context;

import com.mobile.hyt.R;

/**
 * 添加设置设备弹出窗口
 */
public class WifiCFGDeviceResultDlg extends Dialog{
	public WifiCFGDeviceResultDlg(Context context) {
		super(context);
		setContentView(R.layout.dlg_wifi_cfg_result);
	}

}
