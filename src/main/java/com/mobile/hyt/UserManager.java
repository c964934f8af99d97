/*
 * Asks again for the account's device list with the stored user name and DataCenter's password,
 * and hands the data of a successful answer to DataCenter.
 */
package com.mobile.hyt;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.hyt.utils.SPUtil;

/**
 * The signed-in account (as LoginActivity stored it): fetches its device list again into
 * DataCenter.
 */
public class UserManager implements IFunSDKResult {
	/**
	 * Registered once per instance; the SDK answers to this id through OnFunSDKResult.
	 */
	private final int userId = FunSDK.RegUser(this);

	public void updateDataFromNet() {
		SPUtil sp = SPUtil.getInstance(MyEyeApplication.getInstance());
		FunSDK.SysGetDevList(userId, sp.getSettingParam("user_username", ""),
				DataCenter.Instance().strPassword, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Only message 5000 with a non-negative arg1 is used; failures and other messages are
		// dropped silently.
		if (msg.what == 5000 && msg.arg1 >= 0) {
			DataCenter.Instance().UpdateData(ex.pData);
		}
		return 0;
	}
}
