package com.lib.sdk.struct;

/**
 * 录像配置
 */
public class SDK_RECORDCONFIG {
	/** 预录时间(秒) */
	public int st_0_iPreRecord;
	/** 录像打包长度(分钟) */
	public int st_4_iPacketLength;
	/** 录像模式 */
	public int st_5_iRecordMode;
}
