package com.mobile.hyt.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

/**
 * ActiveAndroid model stored in the WiFiDevices table, recording which device serial goes with a
 * network's SSID and MAC. Two static queries fetch rows by SSID and MAC together or by serial, and
 * equality uses the same SSID and MAC pair as the first query.
 */
@Table(name = "WiFiDevices")
public class WiFiDevice extends Model implements Serializable{

	@Column(name = "Ssid")
	public String ssid;
	@Column(name = "Mac")
	public String mac;
	@Column(name = "Sn")
	public String sn;
	
	public WiFiDevice() {
		super();
	}
	
	/**
	 * Looks up a single row by the SSID and MAC of the given device; its serial is not used in the
	 * match.
	 */
	public static WiFiDevice findBySsidAndMac(WiFiDevice mWiFiDevice) 
	{
	    return new Select()
	        .from(WiFiDevice.class)
	        .where(" Ssid = ? and Mac = ? ", mWiFiDevice.ssid ,mWiFiDevice.mac)
	        .executeSingle();
	}
	
	/**
	 * Returns every row with the given serial, since several networks can map to one device.
	 */
	public static List<WiFiDevice> findBySN(String sn)
	{
		return new Select()
		 .from(WiFiDevice.class)
		 .where(" Sn = ? ", sn)
		 .execute();

	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof WiFiDevice)
			return ssid.equals(((WiFiDevice) o).ssid) && mac.equals(((WiFiDevice) o).mac);
		else
			return false;
	}

	@Override
	public String toString() {
		return "WiFiDevice [ssid=" + ssid + ", mac=" + mac + ", sn=" + sn + "]";
	}


	
}
