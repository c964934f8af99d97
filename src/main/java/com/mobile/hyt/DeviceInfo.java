/*
 * Per-device record kept by ID in DataCenter, holding the device struct, channel names and
 * connection type; info starts non-null.
 */
package com.mobile.hyt;

import com.lib.sdk.struct.H264_DVR_DEVICEINFO;

public class DeviceInfo {
    public H264_DVR_DEVICEINFO info;
    public String devDevId;

    // 通道名
    public String[] chnName;

    public int nNetConnnectType;

    public DeviceInfo() {
        info = new H264_DVR_DEVICEINFO();
    }
}
