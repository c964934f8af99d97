/*
 * Lists nearby Wi-Fi networks whose SSID contains one of the Define.WIFI_FIND_PREFIX prefixes and
 * that are not yet stored as a WiFiDevice. Pull-to-refresh rescans and rebuilds the list. Tapping
 * a network connects to it, and a pool thread polls the connection every 500 ms. The thread posts
 * to a main-looper handler, which shows a timeout toast or opens QuickConfigResultActivity with
 * the Wi-Fi details this screen received.
 */
package com.mobile.hyt.activity;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.lib.MsgContent;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.DirectLinkAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.entity.WiFiDevice;
import com.mobile.hyt.thread.BaseThreadPool;
import com.mobile.hyt.utils.Define;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.WifiConnect;
import com.mobile.hyt.view.MyListView;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * @Describe WiFi直连设备界面
 */
public class DirectLinkActivity extends BaseActivity {

	/**
	 * Compared against elapsed milliseconds, so the connection wait ends after about 5000 ms.
	 */
	private static final int DEFAULT_TIMEOUT_SECONDS = 5000;
	private ImageView back;// 返回按钮
	MyListView list;// wifi列表
	private BaseAdapter mAdapter;// wifi列表内容
	private WifiManager mWifi;
	private List<WiFiDevice> deviceList;

	private WifiInfo wifiInfo;
	private ScanResult wifiResult;
	private DhcpInfo wifiDhcp;
	private String wifiPwd;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_direct_link);
		back = (ImageView) findViewById(R.id.iv_derect_link_back_btn);
		list = (MyListView) findViewById(R.id.lv_pderect_link_list);
		initData();
		initListener();
	}

	private void initData() {
		this.wifiInfo = getIntent().getParcelableExtra("wifiInfo");
		this.wifiResult = getIntent().getParcelableExtra("wifiResult");
		this.wifiDhcp = getIntent().getParcelableExtra("wifiDhcp");
		this.wifiPwd = this.getIntent().getStringExtra("password");

		mWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Requests a fresh scan; initList then builds the list at once from whatever results the
		// WifiManager already holds.
		mWifi.startScan();
		deviceList = new ArrayList<WiFiDevice>();
		mAdapter = new DirectLinkAdapter(this, deviceList);
		list.setAdapter(mAdapter);
		initList();

		
	}
	/** 列表监听初始化 */
	private void initListener() {
		back.setOnClickListener(this);
		list.setXListViewListener(new MyListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Asks for a new scan off the UI thread on pull-to-refresh. The list (the adapter's
				// data) is rebuilt and stopRefresh runs in onPostExecute on the UI thread.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						mWifi.startScan();
						return null;
					}

					protected void onPostExecute(Void result) {
						initList();
						list.stopRefresh();

					};
					;
				}.execute();

			}

			@Override
			public void onLoadMore() {
				//Do nothing
			}

		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one above deviceList indexes, hence position - 1.
				final WiFiDevice device = deviceList.get(position - 1);
				APP.setProgressCancelable(false);
				APP.ShowProgess(R.string.Direct_Link_Device);
				// connectByDefault only starts joining the network; the pool task below waits for
				// the connection to appear.
				if (WifiConnect.getInstanceByWifiManager(mWifi)
						.connectByDefault(device.ssid)) {
					BaseThreadPool.getInstance().doTaskBySinglePool(
							new Thread() {

								@Override
								public void run() {
									long timeStart = System.currentTimeMillis();
									while (true) {
										long timeEnd = System
												.currentTimeMillis();
										// Success needs the current SSID, normalised by initSSID,
										// to equal the device SSID while Wi-Fi is enabled; the
										// thread then waits a further 2 s before posting message
										// 1.
										if (MyUtils.initSSID(
												mWifi.getConnectionInfo()
														.getSSID()).equals(
												device.ssid)
												&& mWifi.isWifiEnabled()) {
											SystemClock.sleep(2000);
											Message msg = new Message();
											msg.what = 1;
											msg.obj = device;
											handler.sendMessage(msg);
											break;
										}

										else if (timeEnd - timeStart >= DEFAULT_TIMEOUT_SECONDS) {
											// An elapsed time of 5000 ms or more without a match
											// posts message 0; otherwise the loop checks again
											// after 500 ms.
											handler.sendEmptyMessage(0);
											break;
										}
										SystemClock.sleep(500);
									}
								}

							}, 4);
				} else {
					// If the connection cannot be started, this is reported at once and no polling
					// task is queued.
					APP.HideProgess();
					Toast.makeText(DirectLinkActivity.this,
							R.string.Wifi_Connect_Failed, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	/** 列表数据初始 */
	final void initList() {
		deviceList.clear();
		for (ScanResult r : mWifi.getScanResults()) {
			// Empty SSIDs and the literal 0x are skipped.
			if (MyUtils.isEmpty(r.SSID) || r.SSID.equals("0x"))
				continue;
			boolean isTarget = false;
			// A network qualifies when its SSID contains any prefix in Define.WIFI_FIND_PREFIX.
			for (String prefix : Define.WIFI_FIND_PREFIX) {
				if (r.SSID.contains(prefix)) {
					isTarget = true;
					break;
				}
			}
			if (isTarget) {
				WiFiDevice dev = new WiFiDevice();
				dev.ssid = MyUtils.initSSID(r.SSID);
				dev.mac = r.BSSID;
				// A network already stored with the same SSID and MAC is left out, as is one
				// already in the list by WiFiDevice's equality.
				if (WiFiDevice.findBySsidAndMac(dev) == null
						&& !deviceList.contains(dev))
					deviceList.add(dev);
			}
		}
		// The adapter shares deviceList, so it only needs to be told that the data changed.
		mAdapter.notifyDataSetChanged();
	}

	// 用户点击事件
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.iv_derect_link_back_btn:
			finish();
			break;
		default:
			break;
		}
	}

	// 配置返回消息监听
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	/**
	 * Bound to the main looper so the polling thread can post to it; every message hides the
	 * progress dialog first.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			APP.HideProgess();
			switch (msg.what) {
			case 0:
				Toast.makeText(DirectLinkActivity.this,
						R.string.EE_DVR_SDK_TIMEOUT, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				// On success the Wi-Fi details received from the previous screen are passed on
				// unchanged, together with linkType 1 and the chosen device.
				final Intent intent = new Intent(DirectLinkActivity.this,
						QuickConfigResultActivity.class);
				intent.putExtra("wifiInfo", wifiInfo);
				intent.putExtra("wifiResult", wifiResult);
				intent.putExtra("wifiDhcp", wifiDhcp);
				intent.putExtra("password", wifiPwd);
				intent.putExtra("linkType", 1);
				intent.putExtra("wiFiDevice", (WiFiDevice) msg.obj);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		};

	};
}
