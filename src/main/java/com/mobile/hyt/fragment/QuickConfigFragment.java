/*
 * The SSID label is refreshed on every resume, since the phone may have changed networks in the
 * meantime. Start looks up the current network in the last scan and hands its WifiInfo, ScanResult
 * and DhcpInfo to the result screen as parcelable extras.
 */
package com.mobile.hyt.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.hyt.R;
import com.mobile.hyt.activity.QuickConfigResultActivity;
import com.mobile.hyt.utils.MyUtils;

/**
 * The Wi-Fi setup page: shows the Wi-Fi the phone is on and takes its password; start hands both
 * (with the network's scan result and DHCP data) to QuickConfigResultActivity, which sends them to
 * the devices waiting for setup (linkType 0).
 */
public class QuickConfigFragment extends Fragment implements View.OnClickListener {
	private WifiManager mWifi;
	private TextView mSsid;
	private EditText mPwd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_quick_config, container, false);
		// Taken from the application context rather than the activity, so it does not hold on to
		// the activity.
		mWifi = (WifiManager) getActivity().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		mSsid = (TextView) v.findViewById(R.id.tv_wifi_ssid);
		mPwd = (EditText) v.findViewById(R.id.et_wifi_pwd);
		v.findViewById(R.id.btn_wifi_start).setOnClickListener(this);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		mSsid.setText(MyUtils.initSSID(mWifi.getConnectionInfo().getSSID()));
	}

	@Override
	public void onClick(View v) {
		// Read again at click time, not taken from onResume, so a network change since then is
		// seen.
		WifiInfo info = mWifi.getConnectionInfo();
		String ssid = MyUtils.initSSID(info.getSSID());
		ScanResult result = null;
		for (ScanResult r : mWifi.getScanResults()) {
			// No break: when several access points share the SSID, the last one in the scan list
			// is sent.
			if (r.SSID.equals(ssid)) {
				result = r;
			}
		}
		// Not on a Wi-Fi the phone can see: nothing to hand to the devices.
		if (result == null) {
			Toast.makeText(getActivity(), R.string.Wifi_Connect_Failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent it = new Intent(getActivity(), QuickConfigResultActivity.class);
		it.putExtra("wifiInfo", info);
		it.putExtra("wifiResult", result);
		it.putExtra("wifiDhcp", mWifi.getDhcpInfo());
		// Sent as typed and untrimmed; an empty field sends an empty password.
		it.putExtra("password", mPwd.getText().toString());
		it.putExtra("linkType", 0);
		startActivity(it);
	}
}
