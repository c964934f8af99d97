/*
 * Stand-in for the device SDK's push-server client (com.lib.Mps.MpsClient): a small push server in
 * process. The user that called Init gets the alarms (6007) of every linked park device when their
 * time of day comes; alarm records and pictures are computed from the park's alarms.
 */
package com.lib.Mps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.FunSDKCore;
import com.lib.MsgContent;
import com.lib.Park;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MpsClient extends FunSDKCore {
	private static final long DAY_MS = 24 * 3600 * 1000L;
	/** The user that alarm pushes go to (the last Init). */
	private static int pushUser;
	/** Serial -> the current link; a scheduled push fires only while its link is current. */
	private static final Map<String, Object> links = new HashMap<>();
	private static Handler handler;

	public static synchronized int Init(int user, byte[] info, int seq) {
		pushUser = user;
		return 0;
	}

	/** Links a park device for pushes; answers 6000. */
	public static synchronized int LinkDev(int user, String devId, String loginName, String pwd,
			int seq) {
		Park.Device d = Park.find(devId);
		if (d == null) {
			post(user, 6000, EFUN_ERROR.EE_DEV_NOT_EXIST, 0, content(seq, devId, null));
			return 0;
		}
		Object link = new Object();
		links.put(devId, link);
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		long now = System.currentTimeMillis();
		for (Park.Alarm a : d.alarms) {
			Calendar c = at(now, a);
			if (c.getTimeInMillis() <= now) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			schedule(devId, link, a, c.getTimeInMillis(), c.getTimeInMillis() - now);
		}
		post(user, 6000, 0, 0, content(seq, devId, null));
		return 0;
	}

	public static synchronized int UnlinkDev(int user, String devId, int seq) {
		links.remove(devId);
		post(user, 6001, 0, 0, content(seq, devId, null));
		return 0;
	}

	/** Answers 6003: ex.arg3 records (NUL-terminated JSON) of the asked day and channel. */
	public static int SearchAlarmInfo(int user, byte[] req, int seq) {
		XPMS_SEARCH_ALARMINFO_REQ q = new XPMS_SEARCH_ALARMINFO_REQ();
		G.BytesToObj(q, req);
		String sn = G.ToString(q.st_00_Uuid);
		Park.Device d = Park.find(sn);
		if (d == null) {
			post(user, 6003, EFUN_ERROR.EE_DEV_NOT_EXIST, 0, content(seq, sn, null));
			return 0;
		}
		final long begin = secs(q.st_02_StarTime) * 1000L;
		long end = secs(q.st_03_EndTime) * 1000L;
		final List<Park.Alarm> alarms = d.alarms;
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < alarms.size(); i++) {
			Park.Alarm a = alarms.get(i);
			long t = at(begin, a).getTimeInMillis();
			if (t >= begin && t <= end && t <= System.currentTimeMillis()
					&& (q.st_04_Channel < 0 || q.st_04_Channel == a.channel)) {
				found.add(i);
			}
		}
		Collections.sort(found, new Comparator<Integer>() {
			@Override
			public int compare(Integer x, Integer y) {
				return Long.compare(at(begin, alarms.get(x)).getTimeInMillis(),
						at(begin, alarms.get(y)).getTimeInMillis());
			}
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// IDs name the picture files, so they differ by day, device and alarm.
		SDK_SYSTEM_TIME s = q.st_02_StarTime;
		int noon = ToTimeType(new int[] {s.st_0_year, s.st_1_month, s.st_2_day, 12, 0, 0});
		int id0 = noon / 86400 * 10000 + Park.all().indexOf(d) * 100;
		for (int i : found) {
			Park.Alarm a = alarms.get(i);
			String rec = "{\"ID\":" + (id0 + i) + ",\"picSize\":" + (a.picture ? jpeg(a).length : 0)
					+ ",\"AlarmInfo\":" + json(a, at(begin, a).getTimeInMillis()) + "}";
			byte[] b = rec.getBytes();
			out.write(b, 0, b.length);
			out.write(0);
		}
		MsgContent ex = content(seq, sn, out.toByteArray());
		ex.arg3 = found.size();
		post(user, 6003, 0, 0, ex);
		return 0;
	}

	/** Writes the picture of alarm record ID at path; answers 6004 with ex.str = path. */
	public static int SearchAlarmPic(int user, String path, byte[] req, int seq) {
		XPMS_SEARCH_ALARMPIC_REQ q = new XPMS_SEARCH_ALARMPIC_REQ();
		G.BytesToObj(q, req);
		Park.Device d = Park.find(G.ToString(q.st_0_Uuid));
		int i = q.st_2_ID % 100;
		if (d == null || q.st_2_ID < 0 || i >= d.alarms.size()) {
			post(user, 6004, EFUN_ERROR.EE_DEV_NOT_EXIST, 0, content(seq, path, null));
			return 0;
		}
		try (FileOutputStream f = new FileOutputStream(path)) {
			f.write(jpeg(d.alarms.get(i)));
		} catch (IOException e) {
			post(user, 6004, EFUN_ERROR.EE_DEV_NOT_EXIST, 0, content(seq, path, null));
			return 0;
		}
		post(user, 6004, 0, 0, content(seq, path, null));
		return 0;
	}

	/** Pushes alarm a of devId at `when` (delayMs from now) and then every day, while linked. */
	private static void schedule(final String devId, final Object link, final Park.Alarm a,
			final long when, long delayMs) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (MpsClient.class) {
					if (links.get(devId) != link) {
						return;
					}
					byte[] data = (json(a, when) + "\0").getBytes();
					post(pushUser, 6007, 0, 0, content(0, devId, data));
					schedule(devId, link, a, when + DAY_MS, DAY_MS);
				}
			}
		}, delayMs);
	}

	/** The time alarm a rises on the day holding dayMs. */
	private static Calendar at(long dayMs, Park.Alarm a) {
		String[] hms = a.time.split(":");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(dayMs);
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
		c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private static String json(Park.Alarm a, long when) {
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(when);
		return "{\"Channel\":" + a.channel + ",\"Event\":\"" + a.event + "\",\"StartTime\":\""
				+ start + "\",\"Status\":\"Start\"}";
	}

	/** The alarm's picture: a solid colour (by event) as JPEG. */
	private static byte[] jpeg(Park.Alarm a) {
		Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xFF000000 | a.event.hashCode());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	private static int secs(SDK_SYSTEM_TIME t) {
		return ToTimeType(new int[] {t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour,
				t.st_5_minute, t.st_6_second});
	}
}
