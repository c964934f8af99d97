/*
 * Stand-in for the device SDK's error codes (com.lib.EFUN_ERROR): the negative arg1 values the
 * SDK stand-in answers with. A code with a text carries an ErrorLink (APP.GetSDKStrErrorByNO).
 */
package com.lib;

import com.mobile.hyt.R;

public class EFUN_ERROR {
    /** The device did not answer in time. */
    @ErrorLink(resId = R.string.EE_DVR_SDK_TIMEOUT)
    public static final int EE_DVR_SDK_TIMEOUT = -10005;
    /** The device is offline or can't be reached. */
    @ErrorLink(resId = R.string.EE_DVR_CONNECT_DEVICE_ERROR)
    public static final int EE_DVR_CONNECT_DEVICE_ERROR = -10006;
    /** Wrong login name or password for the device. */
    @ErrorLink(resId = R.string.EE_LOGIN_ERROR)
    public static final int EE_LOGIN_ERROR = -10009;
    /** The setting was stored; the device restarts to apply it. */
    @ErrorLink(resId = R.string.Configure_success_reboot)
    public static final int EE_DVR_OPT_REBOOT = -11401;
    /** The device is not in the account's list. */
    public static final int EE_DEV_NOT_EXIST = -99991;
    /** The device is already in the account's list. */
    @ErrorLink(resId = R.string.EE_ADD_DEVICE_EXSIT_ERROR)
    public static final int EE_ADD_DEVICE_EXSIT_ERROR = -99992;
    /** No such account (or nobody signed in). */
    @ErrorLink(resId = R.string.User_not_exist)
    public static final int EE_USER_NOT_EXIST = -200001;
    /** Wrong account password. */
    @ErrorLink(resId = R.string.EE_PASSWORD_NOT_VALID)
    public static final int EE_PASSWORD_NOT_VALID = -200002;
    /** The account name is taken. */
    @ErrorLink(resId = R.string.EE_USER_EXIST)
    public static final int EE_USER_EXIST = -200003;
}
