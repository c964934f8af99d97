/*
 * One device entry with address, name, login and port, plus the app-side online state and channel
 * names.
 */
package com.lib.sdk.struct;

import com.basic.G;

/**
 * One device of the account's device list.
 */
public class SDBDeviceInfo {
	/** 序列号或IP */
	public byte[] st_0_Devmac = new byte[64];
	/** 设备名 */
	public byte[] st_1_Devname = new byte[64];
	/** 登录名 */
	public byte[] st_4_loginName = new byte[32];
	/** 登录密码 */
	public byte[] st_5_loginPsw = new byte[32];
	/** 端口 */
	public int st_6_nDMZTcpPort;
	/** 设备类型 */
	public int st_7_nType;

	/** App side: the last state answer. */
	public boolean isOnline;
	private SDK_ChannelNameConfigAll channel;

	public SDK_ChannelNameConfigAll getChannel() {
		return channel;
	}

	public void setChannel(SDK_ChannelNameConfigAll channel) {
		this.channel = channel;
	}

	/** A copy with its own arrays, so editing one leaves the other as it was. */
	@Override
	public Object clone() {
		// The byte form of this object is written into a new one, so the arrays are not shared;
		// isOnline is copied after that, while channel is the same object in both copies.
		SDBDeviceInfo copy = new SDBDeviceInfo();
		G.BytesToObj(copy, G.ObjToBytes(this));
		copy.isOnline = isOnline;
		copy.channel = channel;
		return copy;
	}
}
