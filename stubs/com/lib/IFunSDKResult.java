/*
 * Stand-in for the device SDK's answer listener (com.lib.IFunSDKResult), registered with
 * FunSDK.RegUser.
 */
package com.lib;

import android.os.Message;

public interface IFunSDKResult {
    int OnFunSDKResult(Message msg, MsgContent ex);
}
