/*
 * Downloads an update package in the background and shows its progress in a custom notification.
 * Each start command bumps the notification id, builds the notification, then starts a thread that
 * streams the file to external storage. Progress is pushed into the notification directly from
 * that thread, while failures are posted through the handler to the thread that created the
 * service. At 100 percent the notification gets an install intent for the saved file. Destroying
 * the service cancels the current notification.
 */
package com.mobile.hyt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.mobile.hyt.R;
import com.mobile.hyt.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {

	public static final int DOWNLOAD_FAIL = -1;
	public static final int DOWNLOAD_COMPLETE = -2;

	private Notification notification;
	private String titleStr;
	private PendingIntent pendingIntent;
	private int iconID;
	private Context mContext;
	/**
	 * Incremented before every start command, so the first notification uses 101 and each later
	 * start uses a new id; removeNotification cancels only the latest one.
	 */
	private int notification_id = 100;
	private NotificationManager nm;
	/**
	 * Captured once at construction, so every notification this instance builds shares the same
	 * timestamp.
	 */
	private long when = System.currentTimeMillis();
	private ExecutorService mThreads;
	RemoteViews contentView;
	/**
	 * Built once and then reused, so later createNotification calls keep this layout with its last
	 * progress and texts.
	 */
	private RemoteViews remoteView = null;
	private PendingIntent contentIntent;

	private int TIMEOUT = 5 * 1000;

	public IBinder onBind(Intent intent) {

		return new LocalBinder();
	}

	public class LocalBinder extends Binder {
		public UpdateService getService() {
			return UpdateService.this;
		}
	}

	public void onCreate() {
		super.onCreate();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		notification_id++;
		// The manager and the notification must both exist before the download thread starts,
		// because changeProgressStatus uses both on every progress step.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		createNotification(R.drawable.myeye, "开始下载");
		createThread();
		return super.onStartCommand(intent, flags, startId);

	}

	public void createThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A false return (bad status, no length or an I/O error) and an escaping
					// exception both end as a DOWNLOAD_FAIL message with what 0.
					if (!downFile(Config.APK_DOWNLOAD_URL))
						handler.sendMessage(handler.obtainMessage(0, DOWNLOAD_FAIL, 0));
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = DOWNLOAD_FAIL;
					msg.what = 0;
					handler.sendMessage(msg);
				}

			}
		}).start();
	}

	/**
	 * Runs on the thread that created the service and handles only what 0, passing arg1 on as a
	 * percentage or DOWNLOAD_FAIL.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				changeProgressStatus(msg.arg1);
				break;

			}
		};
	};

	/**
	 * Returns true only after the whole body has been written to Config.UPDATE_SERVERAPK in
	 * external storage.
	 */
	private final boolean downFile(final String strPath) {
		int down_step = 5;
		int nFd = 0;
		int totalSize = 0;
		File file = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(strPath);
		FileOutputStream output = null;

		try {
			HttpResponse response = HttpInstrumentation.execute(httpClient, get);
			HttpEntity entity = response.getEntity();
			totalSize = (int) entity.getContentLength();
			// An unknown length (getContentLength gives -1) is rejected along with any non-200
			// status, because totalSize is the divisor for the percentage.
			if (totalSize <= 0 || response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			InputStream input = entity.getContent();
			int updateCount = 0;

			if (input != null) {
				file = new File(Environment.getExternalStorageDirectory(), Config.UPDATE_SERVERAPK);
				output = new FileOutputStream(file);
				byte b[] = new byte[1024];
				int j = 0;

				// Report progress in steps of down_step percent
				while ((j = input.read(b)) != -1) {
					output.write(b, 0, j);
					nFd += j;
					// The first chunk always reports 5; after that a step is added only when the
					// real percentage is at least down_step above the reported one. With totalSize
					// 1000 and nFd 100 (10%), 10 - 5 >= 5, so 10 is reported. 100 is reached only
					// at 100% (100 - 5 >= 95), which makes the notification offer the install.
					// Only one step is added per chunk, so a large chunk is caught up over later
					// reads.
					if (updateCount == 0 || (double) nFd / (double) totalSize * 100 - down_step >= updateCount) {
						updateCount += down_step;
						changeProgressStatus(updateCount);
					}
				}

			}
			output.flush();
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Releases the client's connections whether the download succeeded, returned false or
			// threw.
			httpClient.getConnectionManager().shutdown();
			try {
				if (output != null)
					output.close();
			} catch (IOException e) {
			}
		}

		return true;
	}

	/**
	 * p is a percentage from 0 to 100 or DOWNLOAD_FAIL. The layout views of the shared
	 * notification are changed in place, and the notification is then posted again under the
	 * current id.
	 */
	public void changeProgressStatus(int p) {

		if (notification.contentView != null) {
			if (p == DOWNLOAD_FAIL) {
				notification.contentView.setTextViewText(R.id.noti_tv, "下载失败！ ");
			} else if (p == 100) {
				notification.contentView.setTextViewText(R.id.noti_title, "下载完成");
				notification.contentView.setTextViewText(R.id.noti_tv, "下载完成，请点击安装");

				// 点击的事件处理
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Points at the same file that downFile writes, so a tap hands that package to the
				// installer.
				i.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), Config.UPDATE_SERVERAPK)),
						"application/vnd.android.package-archive");

				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, 0);

				notification.setLatestEventInfo(UpdateService.this, "xmeye", "下载成功，点击安装", contentIntent);

			} else {
				notification.contentView.setTextViewText(R.id.noti_tv, p + "% ");
			}
			notification.contentView.setProgressBar(R.id.noti_pb, 100, p, false);
		}
		nm.notify(notification_id, notification);
	}

	public void createNotification(int icoId, String titleStr) {
		this.titleStr = titleStr;
		// The status-bar icon is always myeye; icoId only sets the image view in the layout.
		notification = new Notification(R.drawable.myeye, titleStr, when);
		// Auto-cancel removes the notification when it is tapped, and only-alert-once keeps the
		// repeated progress notify calls from alerting again.
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		notification.contentIntent = contentIntent;
		if (remoteView == null) {
			remoteView = new RemoteViews(getPackageName(), R.layout.my_notification);
			remoteView.setImageViewResource(R.id.noti_icon, icoId);
			remoteView.setTextViewText(R.id.noti_title, titleStr);
			remoteView.setTextViewText(R.id.noti_tv, "正在下载");
			remoteView.setProgressBar(R.id.noti_pb, 100, 0, false);
			notification.contentView = remoteView;
		}
	}

	public void removeNotification() {
		nm.cancel(notification_id);
	}

	public void onDestroy() {
		removeNotification();
	}
}
