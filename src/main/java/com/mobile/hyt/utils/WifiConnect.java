/*
 * Wraps a WifiManager: findConfig looks up a saved network by its quoted SSID, connectByExists
 * enables a saved one, and connectByDefault first adds an open network when none is saved. Both
 * return false when the network cannot be found, added or enabled.
 */
package com.mobile.hyt.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

/** Joins a Wi-Fi network by its SSID (with or without the quotes WifiInfo gives it). */
public class WifiConnect {

	private final WifiManager wifiManager;

	private WifiConnect(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	public static WifiConnect getInstanceByWifiManager(WifiManager wifiManager) {
		return new WifiConnect(wifiManager);
	}

	public static WifiConnect getInstanceByContext(Context context) {
		// The application context's service is used, so the wrapper holds no activity.
		return new WifiConnect((WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE));
	}

	/** Joins a network the phone already knows. False if it knows none of that name. */
	public boolean connectByExists(String ssid) {
		WifiConfiguration config = findConfig(ssid);
		// enableNetwork with true also disables the other saved networks, so the phone moves to
		// this one.
		return config != null && wifiManager.enableNetwork(config.networkId, true);
	}

	/**
	 * Joins a device's own access point, which is open (no password); it is added to the known
	 * networks when new.
	 */
	public boolean connectByDefault(String ssid) {
		WifiConfiguration config = findConfig(ssid);
		int netId;
		if (config != null) {
			netId = config.networkId;
		} else {
			config = new WifiConfiguration();
			// WifiConfiguration wants the SSID in quotes; initSSID first drops any quotes given,
			// so both forms come out the same.
			config.SSID = "\"" + MyUtils.initSSID(ssid) + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			// addNetwork gives -1 when it fails, which the return below checks.
			netId = wifiManager.addNetwork(config);
		}
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	private WifiConfiguration findConfig(String ssid) {
		String name = "\"" + MyUtils.initSSID(ssid) + "\"";
		// getConfiguredNetworks can give null, for example while Wi-Fi is off; no config is found
		// then.
		if (wifiManager.getConfiguredNetworks() != null) {
			for (WifiConfiguration c : wifiManager.getConfiguredNetworks()) {
				if (name.equals(c.SSID)) {
					return c;
				}
			}
		}
		return null;
	}
}
