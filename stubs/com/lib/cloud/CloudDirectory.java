/*
 * Stand-in for the device SDK's cloud-storage client (com.lib.cloud.CloudDirectory): a small cloud
 * store in process. A park device's cloud holds one clip per alarm, recorded at the alarm's last
 * rise (today's if its time has passed, else yesterday's).
 */
package com.lib.cloud;

import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.FunSDKCore;
import com.lib.Park;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CloudDirectory extends FunSDKCore {
	/** Length of an alarm clip, seconds. */
	private static final int CLIP = 60;
	/** User -> the serial chosen by SelectDev. */
	private static final Map<Integer, String> selected = new HashMap<>();

	/** The cloud account is not checked: the park's clips are everyone's. */
	public static int ConfigUser(int user, String name, String pwd, int seq) {
		return 0;
	}

	public static synchronized int SelectDev(int user, String devId, int seq) {
		selected.put(user, devId);
		return 0;
	}

	/** Answers 6207: arg2 = count, pData = SMediaFileInfo[] of the selected device. */
	public static synchronized int MediaList(int user, int seq) {
		Park.Device d = Park.find(selected.get(user));
		if (d == null) {
			post(user, 6207, EFUN_ERROR.EE_DEV_NOT_EXIST, 0, content(seq, null, null));
			return 0;
		}
		long now = System.currentTimeMillis();
		SMediaFileInfo[] files = new SMediaFileInfo[d.alarms.size()];
		for (int i = 0; i < files.length; i++) {
			Park.Alarm a = d.alarms.get(i);
			String[] hms = a.time.split(":");
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(now);
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
			c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
			if (c.getTimeInMillis() > now) {
				c.add(Calendar.DAY_OF_MONTH, -1);
			}
			files[i] = new SMediaFileInfo();
			G.SetValue(files[i].st_0_name, format().format(c.getTime()) + " ch" + a.channel);
		}
		post(user, 6207, 0, files.length, content(seq, null, G.ObjToBytes(files)));
		return 0;
	}

	/** Answers 6209: arg1 = count, pData = the clip's MediaTimeSect_T[] within begin..end. */
	public static int MediaTimeSect(int user, byte[] file, int begin, int end, int seq) {
		SMediaFileInfo info = new SMediaFileInfo();
		G.BytesToObj(info, file);
		int start;
		try {
			start = (int) (format().parse(G.ToString(info.st_0_name)).getTime() / 1000);
		} catch (ParseException e) {
			post(user, 6209, EFUN_ERROR.EE_DEV_NOT_EXIST, 0, content(seq, null, null));
			return 0;
		}
		MediaTimeSect_T[] sects = new MediaTimeSect_T[start < end && start + CLIP > begin ? 1 : 0];
		if (sects.length > 0) {
			sects[0] = new MediaTimeSect_T();
			sects[0].st_0_begin = start;
			sects[0].st_1_end = start + CLIP;
		}
		post(user, 6209, sects.length, 0, content(seq, null, G.ObjToBytes(sects)));
		return 0;
	}

	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	}
}
