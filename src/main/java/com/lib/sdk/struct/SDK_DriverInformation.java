package com.lib.sdk.struct;

/**
 * 磁盘分区信息 (no field is read by the app)
 */
public class SDK_DriverInformation {
}
