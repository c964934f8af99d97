/*
 * Carries the details of one Wi-Fi network across Android components as a Parcelable: its scan
 * result, connection info, DHCP info and password. writeToParcel and the Parcel constructor must
 * handle the fields in the same order (connection info, scan result, DHCP, password), and this
 * order differs from the order in which the fields are declared.
 */
package com.mobile.hyt.entity;

import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class CurrentWiFiInfo implements Parcelable {

	private ScanResult wifiResult;
	private WifiInfo wifiInfo;
	private DhcpInfo wifiDhcp;
	private String wifiPwd;

	public CurrentWiFiInfo() {

	}

	/**
	 * Reads fields in the exact order writeToParcel wrote them; swapping any two reads would hand
	 * a field the wrong type.
	 */
	public CurrentWiFiInfo(Parcel in) {
		wifiInfo = in.readParcelable(WifiInfo.class.getClassLoader());
		wifiResult = in.readParcelable(ScanResult.class.getClassLoader());
		wifiDhcp = in.readParcelable(DhcpInfo.class.getClassLoader());
		wifiPwd = in.readString();
	}

	public WifiInfo getWifiInfo() {
		return wifiInfo;
	}

	public void setWifiInfo(WifiInfo wifiInfo) {
		this.wifiInfo = wifiInfo;
	}

	public ScanResult getWifiResult() {
		return wifiResult;
	}

	public void setWifiResult(ScanResult wifiResult) {
		this.wifiResult = wifiResult;
	}

	public DhcpInfo getWifiDhcp() {
		return wifiDhcp;
	}

	public void setWifiDhcp(DhcpInfo wifiDhcp) {
		this.wifiDhcp = wifiDhcp;
	}

	public String getWifiPwd() {
		return wifiPwd;
	}

	public void setWifiPwd(String wifiPwd) {
		this.wifiPwd = wifiPwd;
	}

	/**
	 * Needed by Parcel to rebuild instances; it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<CurrentWiFiInfo> CREATOR = new Creator<CurrentWiFiInfo>() {

		@Override
		public CurrentWiFiInfo createFromParcel(Parcel source) {
			return new CurrentWiFiInfo(source);
		}

		@Override
		public CurrentWiFiInfo[] newArray(int size) {
			return new CurrentWiFiInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero means the object holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(wifiInfo, flags);
		dest.writeParcelable(wifiResult, flags);
		dest.writeParcelable(wifiDhcp, flags);
		dest.writeString(wifiPwd);
	}
}
