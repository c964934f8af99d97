/*
 * Holds one config request: its id, the struct the reply is read into or written from, and the
 * device, channel and timeout taken from DataCenter when it is built.
 */
package com.mobile.hyt.setting;

import com.mobile.hyt.DataCenter;

public class ConfigParam {
	public int id;			//配置ID
	public Object obj = null;
	public int chnnel = DataCenter.Instance().nOptChannel;
	public String devId = DataCenter.Instance().strOptDevID;
	public int timeout	= 5000;
	public boolean bInitSuccess = false;
	
	//params is  Object type
	public ConfigParam(int configId, Object params) {
		id	= configId;
		obj	= params;
	}
}
