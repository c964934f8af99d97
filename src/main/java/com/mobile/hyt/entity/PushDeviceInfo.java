/*
 * Pairs a device serial number with its SDK device info and stores a per-device push setting in
 * SPUtil. The setting's key is device_push_ followed by the serial, so for serial ABC the key is
 * device_push_ABC. Reads and writes need a non-empty serial, and equality depends on the serial
 * alone.
 */
package com.mobile.hyt.entity;

import android.content.Context;

import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.SPUtil;

public class PushDeviceInfo {
	private String sn;
	private SDBDeviceInfo info;
	public PushDeviceInfo() {
		super();
	}
	
	public PushDeviceInfo(String sn,SDBDeviceInfo info) {
		super();
		this.sn = sn;
		this.info = info;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn)
	{
		this.sn = sn;
	}

	public SDBDeviceInfo getInfo() {
		return info;
	}

	public void setInfo(SDBDeviceInfo info) {
		this.info = info;
	}

	@Override
	public String toString() {
		return "PushDeviceInfo [sn=" + sn + ", info=" + info + "]";
	}

	/**
	 * Returns false for an empty serial, even when defaultPush is true; otherwise it returns the
	 * stored value, or defaultPush if none has been saved yet.
	 */
	public boolean getPush(Context mContext,boolean defaultPush)
	{
		SPUtil sp = SPUtil.getInstance(mContext);
		if(this == null || MyUtils.isEmpty(getSn()))
			return false;
		return sp.getSettingParam("device_push_" + getSn(), defaultPush);
	}
	
	/**
	 * Does nothing when the serial is empty, so no key is written.
	 */
	public void setPush(Context mContext, boolean push)
	{
		SPUtil sp = SPUtil.getInstance(mContext);
		if (MyUtils.notEmpty(getSn()))
			sp.setSettingParam("device_push_" + getSn(), push);
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof PushDeviceInfo)
			return getSn().equals(((PushDeviceInfo) o).getSn());
		else
			return false;
	}
}
