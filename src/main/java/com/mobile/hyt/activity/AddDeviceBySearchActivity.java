/*
 * Lets the user add a device found by a local-network search. The previous screen passes its
 * network configuration, an optional WiFiDevice and a link type in the "value" bundle, and this
 * screen shows the serial number and collects port, user name and password. Submitting builds an
 * SDBDeviceInfo and sends it with FunSDK.SysAddDevice. OnFunSDKResult then either shows the SDK
 * error or, for message 5004, records the device and returns to the main screen.
 */
package com.mobile.hyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.entity.WiFiDevice;
import com.mobile.hyt.utils.MyUtils;
import com.ui.base.APP;

/**
 * @Description 搜索局域网设备
 */
public class AddDeviceBySearchActivity extends BaseActivity {

	private ImageView back;
	private EditText port;
	private EditText username;
	private EditText password;
	private Button submit;
	private Button cancel;
	private Bundle bundle;
	private SDK_CONFIG_NET_COMMON_V2 common;

	private int linkType;
	private WiFiDevice wifiDevice;
	/**
	 * Built on submit and read again in OnFunSDKResult, so a result is only handled after a
	 * submit.
	 */
	private SDBDeviceInfo info;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_device_by_search);
		back = (ImageView) findViewById(R.id.iv_back_btn);
		port = (EditText) findViewById(R.id.et_device_port);
		username = (EditText) findViewById(R.id.et_device_username);
		password = (EditText) findViewById(R.id.et_device_password);
		submit = (Button) findViewById(R.id.submit_btn);
		cancel = (Button) findViewById(R.id.return_btn);

		bundle = getIntent().getBundleExtra("value");
		common = (SDK_CONFIG_NET_COMMON_V2) bundle.getSerializable("obj");
		wifiDevice = (WiFiDevice) bundle.getSerializable("wiFiDevice");
		linkType = bundle.getInt("linkType");

		String serialNum = getString(R.string.SerialNumber2) + G.ToString(common.st_14_sSn);
		SetValue(R.id.tv_info, serialNum);

		RelativeLayout portLayout = (RelativeLayout) findViewById(R.id.rl_device_port);
		if (portLayout != null) {
			// The port row is shown only for login type 2; otherwise it is invisible but still
			// takes up its space.
			portLayout.setVisibility(DataCenter.Instance().getmLoginSType() == 2 ? View.VISIBLE : View.INVISIBLE);
		}
		username.setText("admin");

		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		cancel.setOnClickListener(this);

	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.iv_back_btn:
			finish();
			break;
		case R.id.return_btn:
			finish();
			break;
		case R.id.submit_btn:
			info = new SDBDeviceInfo();
			String devPort = port.getText().toString();
			// An empty user name falls back to admin and an empty password to an empty string.
			String userName = MyUtils.isEmpty(username.getText().toString()) ? "admin" : username.getText().toString();
			String psw = MyUtils.isEmpty(password.getText().toString()) ? "" : password.getText().toString();
			info.st_7_nType = 1;
			String sn = GetStringValue(R.id.et_device_sn_name);
			// Without a typed name the device is named by its serial number, which is also stored
			// in st_0_Devmac.
			if (!MyUtils.notEmpty(sn)) {
				sn = G.ToString(common.st_14_sSn);
			}
			G.SetValue(info.st_1_Devname, sn);
			G.SetValue(info.st_0_Devmac, common.st_14_sSn);
			// An empty port is sent as 0.
			if (MyUtils.notEmpty(devPort)) {
				info.st_6_nDMZTcpPort = Integer.parseInt(devPort);
			} else {
				info.st_6_nDMZTcpPort = 0;
			}
			G.SetValue(info.st_4_loginName, userName);
			G.SetValue(info.st_5_loginPsw, psw);
			// The progress dialog cannot be dismissed while the request runs; OnFunSDKResult hides
			// it on every result.
			APP.setProgressCancelable(false);
			APP.ShowProgess(R.string.Adding_Device);
			FunSDK.SysAddDevice(GetId(), G.ObjToBytes(info), "", "", 0);
			break;
		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		APP.HideProgess();

		// A negative arg1 is an error: the message id, code and text go to the SDK error display
		// and nothing is added.
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			return 0;
		}
		switch (msg.what) {
		case 5004:
			// For a Wi-Fi direct link (linkType 1) the stored WiFiDevice is given the device
			// serial before it is saved.
			if (linkType == 1 && wifiDevice != null) {
				wifiDevice.sn = G.ToString(info.st_0_Devmac);
				wifiDevice.save();
			}
			DataCenter.Instance().GetDevList().add(info);
			Toast.makeText(this, R.string.Add_dev_s, Toast.LENGTH_SHORT).show();
			finish();
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing main activity and closes the screens
			// above it.
			Intent intent = new Intent(AddDeviceBySearchActivity.this, MyEyeMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			FunSDK.DevStopAPConfig();
			break;
		}
		return 0;
	}

}
