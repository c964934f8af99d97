/*
 * Wraps a device config found by a network search, together with an isChecked flag for selection
 * in a list. The flag starts false.
 */
package com.mobile.hyt.entity;

import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

public class SearchDeviceResult 
{
	public boolean isChecked = false;
	public SDK_CONFIG_NET_COMMON_V2 common;
	
	public SearchDeviceResult(SDK_CONFIG_NET_COMMON_V2 common) {
		super();
		this.common = common;
	}

	public SDK_CONFIG_NET_COMMON_V2 getCommon() {
		return common;
	}

	public void setCommon(SDK_CONFIG_NET_COMMON_V2 common) {
		this.common = common;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
