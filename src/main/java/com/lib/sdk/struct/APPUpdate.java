package com.lib.sdk.struct;

/**
 * 应用升级查询
 */
public class APPUpdate {
	/** 1 = 需要升级 */
	public int st_0_SignUpdate;
	/** 版本号 */
	public byte[] st_1_APPVision = new byte[32];
	/** 升级提示 */
	public byte[] st_3_APPUpdateTip = new byte[256];
}
