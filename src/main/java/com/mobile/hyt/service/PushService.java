/*
 * Keeps the user's devices linked to the alarm push server and turns pushed alarms into system
 * notifications. onCreate registers with FunSDK, puts devices whose push setting is off into
 * closedVector, and starts the linking task. It then initialises MpsClient with either the default
 * or the stored credentials. The task links every device found in neither openedVector nor
 * closedVector. Link and unlink results in OnFunSDKResult move devices between those two static
 * vectors, and onStartCommand lets other components switch one device by serial number. Pushed
 * alarms for devices whose push setting is on raise a notification.
 */
package com.mobile.hyt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.basic.G;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.R;
import com.mobile.hyt.activity.PushResultActivity;
import com.mobile.hyt.entity.PushDeviceInfo;
import com.mobile.hyt.thread.BaseThreadPool;
import com.mobile.hyt.utils.Define;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.SPUtil;

import java.util.Vector;
import java.util.concurrent.ScheduledFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service implements IFunSDKResult {

	private static final String TAG = PushService.class.getName();
	/**
	 * Passed to the thread pool as the second timing argument of the linking task.
	 */
	private static final int PUSH_DEVICE_REFRESH_TIME = 600;
	private static final String DEFAULT_USERNAME_AND_PWD = "xmeye";
	private int userId;
	private SPUtil util;
	private Vector<PushDeviceInfo> baseVector;
	/**
	 * Public and static so other components can see which devices are linked; each onCreate
	 * replaces both with empty vectors.
	 */
	public static Vector<PushDeviceInfo> openedVector;
	public static Vector<PushDeviceInfo> closedVector;

	private NotificationManager manager;
	private ScheduledFuture<?> bindTask;
	private Notification notification;

	@Override
	public void onCreate() {
		Log.e(TAG, TAG + ".onCreate()");
		super.onCreate();
		// baseVector is DataCenter's own vector, and its indexes double as request sequence
		// numbers, so results find their device by position.
		baseVector = DataCenter.Instance().getPushVector();
		openedVector = new Vector<PushDeviceInfo>();
		closedVector = new Vector<PushDeviceInfo>();
		util = SPUtil.getInstance(this);
		// The returned id identifies this service in the FunSDK and MpsClient calls below.
		userId = FunSDK.RegUser(this);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initVectorData();
		bindDevice();

		SMCInitInfo info = new SMCInitInfo();
		// Login type 2 uses DEFAULT_USERNAME_AND_PWD for both name and password; any other type
		// uses the saved user name and DataCenter's password.
		if (DataCenter.Instance().mLoginSType == 2) {
			G.SetValue(info.st_0_user, DEFAULT_USERNAME_AND_PWD);
			G.SetValue(info.st_1_password, DEFAULT_USERNAME_AND_PWD);
		} else {
			G.SetValue(info.st_0_user, SPUtil.getInstance(this)
					.getSettingParam("user_username", ""));
			G.SetValue(info.st_1_password, DataCenter.Instance().strPassword);
		}
		MpsClient.Init(userId, G.ObjToBytes(info), 0);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int onStartCommand = 0;
		if (intent != null) {
			// Both extras must be present: pushFlag true clears the device so it is linked again,
			// and false unlinks it. Every branch returns the superclass result.
			if (intent.hasExtra("pushFlag") && intent.hasExtra("sn")) {
				boolean flag = intent.getBooleanExtra("pushFlag", false);
				String sn = intent.getStringExtra("sn");
				Log.e(TAG, sn + "--->" + flag);
				// 绑定单个设备推送。
				if (flag) {
					addBindDevice(sn);
				} else {
					// 解绑单个设备绑定
					removeBindDevice(sn);
				}
				onStartCommand = super.onStartCommand(intent, flags, startId);
			} else {
				onStartCommand = super.onStartCommand(intent, flags, startId);
			}
		} else {
			onStartCommand = super.onStartCommand(intent, flags, startId);
		}
		return onStartCommand;
	}

	private void bindDevice() {
		// Each run walks baseVector and links each device that is neither linked nor switched off.
		// It passes the index i as the sequence number that OnFunSDKResult uses to look the device
		// up. The future is kept so onDestroy can cancel it.
		bindTask = BaseThreadPool.getInstance().doTask(new Runnable() {

			@Override
			public void run() {
				if (baseVector.size() > 0) {
					for (int i = 0; i < baseVector.size(); i++) {
						PushDeviceInfo info = baseVector.get(i);
						if (!openedVector.contains(info)
								&& !closedVector.contains(info)) {
							MpsClient.LinkDev(userId,
									G.ToString(info.getInfo().st_0_Devmac),
									G.ToString(info.getInfo().st_4_loginName),
									G.ToString(info.getInfo().st_5_loginPsw), i);
						}
					}
				}
			}
		}, 0L, PUSH_DEVICE_REFRESH_TIME);
	}

	/**
	 * Removes the first entry with this serial number from each vector, so the next linking pass
	 * links the device again; an empty serial number does nothing.
	 */
	private void addBindDevice(String sn) {
		if (!MyUtils.isEmpty(sn)) {
			for (PushDeviceInfo info : closedVector) {
				if (info.getSn().equals(sn)) {
					closedVector.removeElement(info);
					break;
				}
			}
			for (PushDeviceInfo info : openedVector) {
				if (info.getSn().equals(sn)) {
					openedVector.removeElement(info);
					break;
				}
			}
		}
	}

	/**
	 * Sends an unlink for every baseVector entry with this serial number, using its index as the
	 * sequence number; the vectors change only when the 6001 result arrives.
	 */
	private void removeBindDevice(String sn) {
		if (!MyUtils.isEmpty(sn)) {
			for (int i = 0; i < baseVector.size(); i++) {
				PushDeviceInfo info = baseVector.get(i);
				if (info.getSn().equals(sn)) {
					MpsClient.UnlinkDev(userId, G.ToString(info.getInfo().st_0_Devmac), i);
				}
			}
		}
	}

	/**
	 * Devices whose push setting reads false start in closedVector, so the linking task skips
	 * them.
	 */
	private void initVectorData() {
		for (PushDeviceInfo info : baseVector) {
			if (!info.getPush(this, false)) {
				closedVector.addElement(info);
			}
		}
	}

	@Override
	public void onDestroy() {
		// The linking passes end with the service; onCreate starts them again.
		bindTask.cancel(false);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 绑定和解绑有回调
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		case 6000: {
			// 绑定结果
			if (msg.arg1 >= 0) {
				PushDeviceInfo info = baseVector.get(msgContent.seq);
				addOrRemoveElement(openedVector, closedVector, info);
			}
			break;
		}
		case 6001: {
			// 解绑结果
			if (msg.arg1 >= 0) {
				PushDeviceInfo info = baseVector.get(msgContent.seq);
				addOrRemoveElement(closedVector, openedVector, info);
			}
			break;
		}
		case 6005:
			// Clears the device from both vectors by serial number, so the next linking pass links
			// it again.
			addBindDevice(msgContent.str);
			break;
		case 6007: {
			// str carries the device serial number, and pData the alarm JSON whose Event field
			// chooses the notification title.
			String strBuffer = msgContent.str;
			JSONObject object = null;
			try {
				object = JSONObjectInstrumentation.init(G.ToString(msgContent.pData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int strId = 0;
			if (object != null && object.has("Event")) {
				String event = object.optString("Event");
				strId = Define.getPushEventStrId(event);
			}
			// A notification is raised only for a non-empty serial number whose device_push_
			// setting is true. An unknown event (id 0) falls back to R.string.ON_AlarmCb.
			if (!MyUtils.isEmpty(strBuffer)
					&& util.getSettingParam("device_push_" + strBuffer, false)) {
				if (strId == 0) {
					strId = R.string.ON_AlarmCb;
				}
				String title = getString(strId);
				long when = System.currentTimeMillis();
				notification = new Notification(R.drawable.myeye, title,
						when);
				ComponentName cName = new ComponentName(getPackageName(),
						PushResultActivity.class.getName());
				Intent intent = new Intent(this, PushResultActivity.class);
				intent.setComponent(cName);
				intent.setAction(Intent.ACTION_VIEW);
				// NEW_TASK is required to start an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sn_val", msgContent.str);
				intent.putExtra("channel_val", -1);

				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification
						.setLatestEventInfo(
								this,
								title,
								getString(R.string.Serial_Number2) + msgContent.str,
								contentIntent);
				// FLAG_AUTO_CANCEL removes the notification once it is tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND;
				// Id 1 is used for every alarm, so each new alarm replaces the one already shown.
				manager.notify(1, notification);
			}
			break;
		}
		// Handled the same way as 6007.
		case 6008: {
			String strBuffer = msgContent.str;
			int strId = 0;
			JSONObject object = null;
			try {
				object = JSONObjectInstrumentation.init(G.ToString(msgContent.pData));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (object != null && object.has("Event")) {
				String event = object.optString("Event");
				strId = Define.getPushEventStrId(event);
			}
			if (!MyUtils.isEmpty(strBuffer)
					&& util.getSettingParam("device_push_" + strBuffer, false)) {
				if (strId == 0) {
					strId = R.string.ON_AlarmCb;
				}
				String title = getString(strId);
				long when = System.currentTimeMillis();
				notification = new Notification(R.drawable.myeye, title,
						when);

				ComponentName cName = new ComponentName(getPackageName(),
						PushResultActivity.class.getName());
				Intent intent = new Intent(this, PushResultActivity.class);
				intent.setComponent(cName);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("sn_val", msgContent.str);
				intent.putExtra("channel_val", -1);
				PendingIntent contentIntent = PendingIntent.getActivity(this,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification
						.setLatestEventInfo(
								this,
								title,
								getString(R.string.Serial_Number2) + msgContent.str,
								contentIntent);

				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults = Notification.DEFAULT_SOUND;

				manager.notify(1, notification);
			}
			break;
		}

		default:
			break;
		}
		return 0;
	}

	/**
	 * Appends info to addedVector unconditionally, even when it is already there, then removes the
	 * first equal element from deleteVector. Example: with opened [A] and closed [B, C], moving C
	 * gives opened [A, C] and closed [B].
	 */
	public static void addOrRemoveElement(Vector<PushDeviceInfo> addedVector,
			Vector<PushDeviceInfo> deleteVector, PushDeviceInfo info) {
		int position = -1;
		addedVector.addElement(info);
		if (deleteVector != null && deleteVector.size() > 0) {
			for (int i = 0; i < deleteVector.size(); i++) {
				if (deleteVector.get(i).equals(info)) {
					position = i;
					break;
				}
			}
		}
		// position stays -1 when deleteVector is null, empty or lacks info, and then nothing is
		// removed.
		if (position >= 0)
			deleteVector.remove(position);
	}
}
