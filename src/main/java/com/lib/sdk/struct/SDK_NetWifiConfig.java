/*
 * Wi-Fi settings sent to a device: enable flag, SSID, encryption, authentication, key type and
 * password, in fixed-size buffers.
 */
package com.lib.sdk.struct;

/**
 * Wi-Fi network the device is to join.
 */
public class SDK_NetWifiConfig {
	public boolean st_00_bEnable;
	public byte[] st_01_sSSID = new byte[64];
	/** AES, TKIP, WEP, NONE */
	public byte[] st_05_sEncrypType = new byte[32];
	/** WPA2, WPA, SHARED, OPEN */
	public byte[] st_06_sAuth = new byte[32];
	public int st_07_nKeyType;
	/** 密码 */
	public byte[] st_08_sKeys = new byte[128];
}
