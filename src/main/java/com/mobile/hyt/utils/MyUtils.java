/*
 * Stateless static helpers, apart from the shared random generator. Most stand alone. The
 * recording file names use addZero for their two-digit fields, getEncrypPasswordType maps through
 * getEncrypType, and WifiConnect relies on initSSID to remove quotes.
 */
package com.mobile.hyt.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Static helpers: text checks, file names of downloaded recordings, Wi-Fi security types, sizes.
 */
public class MyUtils {

	/** A Wi-Fi network's security, as the device's Wi-Fi settings name it. */
	public enum EncrypType {
		WPA2_CCMP, WPA2_TKIP, WPA_TKIP, WPA_CCMP, WEP, NONE
	}

	/**
	 * One shared generator for getRamdom.
	 */
	private static final Random random = new Random();

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isPatternMatches(String s, String regex) {
		// A null string never matches, and Pattern.matches needs the whole string to fit.
		return s != null && Pattern.matches(regex, s);
	}

	public static boolean isEmail(String s) {
		return isPatternMatches(s, "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/** Dotted IPv4 address, each part 0-255. */
	public static boolean isIP(String s) {
		return isPatternMatches(s,
				"^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	}

	/** A device serial number: 16 letters or digits. */
	public static boolean isSn(String s) {
		return isPatternMatches(s, "^[A-Za-z0-9]{16}$");
	}

	public static boolean isInteger(String s) {
		// At most nine digits, so any match fits in an int.
		return isPatternMatches(s, "^-?\\d{1,9}$");
	}

	/** Two digits at least: 5 gives "05". */
	public static String addZero(int n) {
		// Negative numbers stay as they are: -5 gives "-5".
		return n < 10 && n >= 0 ? "0" + n : String.valueOf(n);
	}

	public static String date2Str(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/** Random int from min to max, both included. */
	public static int getRamdom(int min, int max) {
		// max must not be below min, since nextInt rejects a bound of 0 or less; min 3 and max 5
		// draw nextInt(3), 0 to 2, giving 3 to 5.
		return min + random.nextInt(max - min + 1);
	}

	public static int sp2px(Context context, float sp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 14sp at a scale of 1.5 gives 21.
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** Root folder of the app's media (snapshots, recordings, local device list). */
	public static String getMediaPath(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when shared storage is not available; the internal files
		// folder is used instead.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/** The installed version name ("" if unknown). */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Size of the file in bytes, 0 if it does not exist. */
	public static long isFileExists(String path) {
		File f = new File(path);
		return f.exists() ? f.length() : 0;
	}

	/** A recording's size, given in KB, as text: "512KB", "1.50MB". */
	public static String getFileSize(long kb) {
		if (kb < 1024) {
			return kb + "KB";
		}
		// 1536KB gives "1.50MB".
		return String.format(Locale.US, "%.2fMB", kb / 1024.0);
	}

	/** A running time in minutes as "d days hh:mm". */
	public static String getUsedTime(long minutes) {
		// 1441 minutes give "1d 00:01"; 1500 give "1d 01:00".
		return String.format(Locale.US, "%dd %02d:%02d", minutes / 1440, minutes / 60 % 24, minutes % 60);
	}

	/** Largest power of 2 that keeps the decoded image at least reqWidth x reqHeight. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles only while the halved size still meets both bounds: a 4000x3000 image with
		// 1000x1000 wanted gives 2 (2000x1500), because 4 would give 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * File name of a downloaded recording, from its begin and end time:
	 * yyyyMMddHHmmss_yyyyMMddHHmmss.mp4, after the prefix (a download in progress is "tmp"...).
	 */
	public static String getDownloadFileNameByData(H264_DVR_FILE_DATA data, String prefix) {
		// The year is not padded; month, day, hour, minute and second each get two digits, so
		// month 3 becomes "03".
		return prefix + data.st_3_beginTime.st_0_year + addZero(data.st_3_beginTime.st_1_month)
				+ addZero(data.st_3_beginTime.st_2_day) + addZero(data.st_3_beginTime.st_4_hour)
				+ addZero(data.st_3_beginTime.st_5_minute) + addZero(data.st_3_beginTime.st_6_second)
				+ "_" + data.st_4_endTime.st_0_year + addZero(data.st_4_endTime.st_1_month)
				+ addZero(data.st_4_endTime.st_2_day) + addZero(data.st_4_endTime.st_4_hour)
				+ addZero(data.st_4_endTime.st_5_minute) + addZero(data.st_4_endTime.st_6_second)
				+ ".mp4";
	}

	public static String getDownloadFileNameByData(H264_DVR_FILE_DATA data) {
		return getDownloadFileNameByData(data, "");
	}

	/** Same name for a download by time range, from the search's start and end time. */
	public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO info, String prefix) {
		// Same layout built from the search time's fields, so equal times give the same name by
		// either route.
		return prefix + info.st_2_startTime.st_0_dwYear + addZero(info.st_2_startTime.st_1_dwMonth)
				+ addZero(info.st_2_startTime.st_2_dwDay) + addZero(info.st_2_startTime.st_3_dwHour)
				+ addZero(info.st_2_startTime.st_4_dwMinute) + addZero(info.st_2_startTime.st_5_dwSecond)
				+ "_" + info.st_3_endTime.st_0_dwYear + addZero(info.st_3_endTime.st_1_dwMonth)
				+ addZero(info.st_3_endTime.st_2_dwDay) + addZero(info.st_3_endTime.st_3_dwHour)
				+ addZero(info.st_3_endTime.st_4_dwMinute) + addZero(info.st_3_endTime.st_5_dwSecond)
				+ ".mp4";
	}

	public static String getDownloadFileNameByInfo(H264_DVR_FINDINFO info) {
		return getDownloadFileNameByInfo(info, "");
	}

	/** An SSID without the quotes WifiInfo.getSSID() puts around it. */
	public static String initSSID(String ssid) {
		// A one-character string is returned as it is rather than cut.
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** The security of a scan result's capabilities ("[WPA2-PSK-CCMP][ESS]"). */
	public static EncrypType getEncrypType(String capabilities) {
		// WPA2 is tested first because any text containing "WPA2" also contains "WPA".
		if (capabilities.contains("WPA2")) {
			// A WPA2 network without CCMP is counted as TKIP.
			return capabilities.contains("CCMP") ? EncrypType.WPA2_CCMP : EncrypType.WPA2_TKIP;
		} else if (capabilities.contains("WPA")) {
			return capabilities.contains("CCMP") ? EncrypType.WPA_CCMP : EncrypType.WPA_TKIP;
		} else if (capabilities.contains("WEP")) {
			return EncrypType.WEP;
		}
		return EncrypType.NONE;
	}

	/** The password type sent to a device in set-up: 0 none, 1 WPA, 2 WPA2, 3 WEP. */
	public static int getEncrypPasswordType(String capabilities) {
		switch (getEncrypType(capabilities)) {
		case WPA2_CCMP:
		case WPA2_TKIP:
			return 2;
		case WPA_CCMP:
		case WPA_TKIP:
			return 1;
		case WEP:
			return 3;
		default:
			return 0;
		}
	}

	/** A WEP key written in hex ("6162636465") as the text it stands for ("abcde"). */
	public static String asciiToString(String hex) {
		// Text that is not all hex digits is returned unchanged, so a key typed as plain text
		// passes through.
		if (!isPatternMatches(hex, "^[0-9A-Fa-f]*$")) {
			return hex;
		}
		StringBuilder sb = new StringBuilder();
		// Two hex digits make one character, and an odd last digit is left out: "616" gives "a".
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return sb.toString();
	}
}
