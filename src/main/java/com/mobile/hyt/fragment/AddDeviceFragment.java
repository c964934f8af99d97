/*
 * addDevice checks the typed serial or IP, fills mInfo and sends it with FunSDK.SysAddDevice under
 * the id registered in onCreate, behind a progress dialog that cannot be cancelled. The SDK's
 * answer comes to OnFunSDKResult, which always hides the progress, shows errors, and on success
 * clears the form and passes mInfo to the dialog. Scanning is handed to DeviceListDlg, which
 * returns the text through setCore.
 */
package com.mobile.hyt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.R;
import com.mobile.hyt.activity.SearchDeviceResultActivity;
import com.mobile.hyt.dialog.DeviceListDlg;
import com.mobile.hyt.utils.MyUtils;
import com.ui.base.APP;

/**
 * The add page by serial number or IP: the device's serial/IP (typed or scanned), name, port, user
 * and password go to the account server as one SDBDeviceInfo; once it is listed, DeviceListDlg
 * shows it. The search button lists the devices on the LAN instead.
 */
public class AddDeviceFragment extends Fragment implements View.OnClickListener, IFunSDKResult {
	private final DeviceListDlg mDlg;
	private int mUser;
	private EditText mSn, mName, mPort, mUserName, mPwd;
	/**
	 * The device last sent, kept until the answer so the dialog receives exactly what was added.
	 */
	private SDBDeviceInfo mInfo;

	public AddDeviceFragment(DeviceListDlg dlg) {
		mDlg = dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id that answers are routed by; set here, so it exists before any click.
		mUser = FunSDK.RegUser(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_add_device, container, false);
		mSn = (EditText) v.findViewById(R.id.et_dev_sn);
		mName = (EditText) v.findViewById(R.id.et_dev_name);
		mPort = (EditText) v.findViewById(R.id.et_dev_port);
		mUserName = (EditText) v.findViewById(R.id.et_dev_user);
		mPwd = (EditText) v.findViewById(R.id.et_dev_pwd);
		v.findViewById(R.id.btn_scan).setOnClickListener(this);
		v.findViewById(R.id.btn_search).setOnClickListener(this);
		v.findViewById(R.id.btn_add_dev).setOnClickListener(this);
		return v;
	}

	/** The serial number read from a QR code. */
	public void setCore(String result) {
		// Needs the view to exist; before onCreateView, mSn is null.
		mSn.setText(result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_scan:
			mDlg.startCore();
			break;
		case R.id.btn_search:
			startActivity(new Intent(getActivity(), SearchDeviceResultActivity.class));
			break;
		case R.id.btn_add_dev:
			addDevice();
			break;
		}
	}

	private void addDevice() {
		// Trimmed, so spaces around a pasted or scanned code do not fail the check.
		String devId = mSn.getText().toString().trim();
		if (!MyUtils.isSn(devId) && !MyUtils.isIP(devId)) {
			mSn.setError(getString(R.string.Invaild_SerialNum));
			return;
		}
		String name = mName.getText().toString();
		String user = mUserName.getText().toString();
		String port = mPort.getText().toString();
		mInfo = new SDBDeviceInfo();
		G.SetValue(mInfo.st_0_Devmac, devId);
		// A blank name is the serial/IP, a blank user "admin", a blank port 0.
		G.SetValue(mInfo.st_1_Devname, MyUtils.isEmpty(name) ? devId : name);
		G.SetValue(mInfo.st_4_loginName, MyUtils.isEmpty(user) ? "admin" : user);
		// The password is sent as typed, untrimmed and possibly empty.
		G.SetValue(mInfo.st_5_loginPsw, mPwd.getText().toString());
		// Only text that MyUtils.isInteger accepts is parsed; anything else gives 0.
		mInfo.st_6_nDMZTcpPort = MyUtils.isInteger(port) ? Integer.parseInt(port) : 0;
		// Not cancelable, so the form cannot be left while the request runs; every answer hides it
		// again.
		APP.setProgressCancelable(false);
		APP.ShowProgess(R.string.Adding_Device);
		FunSDK.SysAddDevice(mUser, G.ObjToBytes(mInfo), "", "", 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		APP.HideProgess();
		// A negative arg1 is a failure for any request, shown with ex.str as its text.
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
		} else if (msg.what == 5004) {
			// The port and user name stay, ready for the next device.
			mSn.setText("");
			mName.setText("");
			mPwd.setText("");
			mDlg.addDevResult(mInfo);
		}
		return 0;
	}
}
