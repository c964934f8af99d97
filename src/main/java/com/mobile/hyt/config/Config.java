/*
 * Holds app-wide constants: storage directories under the external storage root, server endpoint
 * values, size limits, and arrays of layout, view and string resource ids whose order matters to
 * anyone who reads them by position. Nested classes and one interface group integer codes for
 * window counts, PTZ commands, device and channel status, service messages, menu pages, socket
 * kinds and login results. The path, URL and id-array fields are public static but not final, so
 * any code can reassign them and every reader sees the change.
 */
package com.mobile.hyt.config;

import android.os.Environment;

import com.mobile.hyt.R;

public class Config {
	/**
	 * Each directory string is built once, when the class loads, by joining the external storage
	 * root with a fixed subpath.
	 */
	public static String PATH_PHOTO 		= Environment.getExternalStorageDirectory()+"/MyEye/snapshot";//图片存放目录
	public static String PATH_PHOTO_TEMP 	= Environment.getExternalStorageDirectory()+"/MyEye/temp_images";//图片存放目录
	public static String PATH_VIDEO 		= Environment.getExternalStorageDirectory()+"/MyEye/videorecord";//录像存放目录(即mp4文件)
	public static String PATH_PUSH_PHOTO    = Environment.getExternalStorageDirectory()+"/MyEye/push/img";//图片存放目录
	public static String APK_DOWNLOAD_URL = "http://download.example/android/app.apk";//下载Apk的地址
	public static final String  UPDATE_SERVERAPK = "xmeye.apk";//下载Apk的文件名
	
	public static final int CHN_MAX = 64;//视频通道总数
	public static final int DEV_MAX = 16;//设备总数
	/**
	 * 30000 ms is 30 seconds of recording.
	 */
	public static final int RECTIME = 30000;//录像时长,单位:MS
	
	/**
	 * Both server addresses use the single SERVER_PORT below.
	 */
	public static final String SERVER_IP = "203.0.113.10";
	public static final String SERVER_IP2 = "203.0.113.11";
	public static final int SERVER_PORT = 15010;
	
	/**
	 * This array, btn_id and tv_id each hold four ids in matching order (layout_1, btn_1 and tv_1
	 * come first), so one index selects the same slot in all three.
	 */
	public static int[] layout_id= {
									R.id.layout_1,
									R.id.layout_2,
									R.id.layout_3,
									R.id.layout_4,
									};
	public static int[] btn_id= {
									R.id.btn_1,
									R.id.btn_2,
									R.id.btn_3,
									R.id.btn_4,
									};
	
	public static int[] tv_id= {
									R.id.tv_1,
									R.id.tv_2,
									R.id.tv_3,
									R.id.tv_4,
								};
	
	/**
	 * All four entries are the same resource, so every index yields the same label.
	 */
	public static int[] wndnums_string_id=
		{
			R.string.About,
			R.string.About,
			R.string.About,
			R.string.About,
		};
	
	/**
	 * The video (decoding) types MyAdapter lists in its type 1.
	 */
	public static int[] videotype_id=
		{
			R.string.Soft_decoding,
			R.string.Hard_decoding,
		};
	
	/**
	 * Eleven labels, with index 0 for init; the order differs from PushEvent, so index 2 here is
	 * net_alarm but video_motion there.
	 */
	public static final int[] AlarmEvent=
	{
		R.string.init,
		R.string.local_alarm,
		R.string.net_alarm,
		R.string.manual_alarm,
		R.string.video_motion,
		R.string.video_loss,
		R.string.video_blind,
		R.string.storage_not_exist,
		R.string.storage_error,
		R.string.low_space,
		R.string.net_abort,
	};
	
	public static final int[] PushEvent=
	{
		R.string.init,
		R.string.local_alarm,
		R.string.video_motion,
		R.string.video_loss,
		R.string.video_blind,
		R.string.storage_not_exist,
		R.string.low_space,
		R.string.storage_error,
		R.string.net_abort,
	};
	
	/**
	 * Index 0 is the end label and index 1 is the start label.
	 */
	public static final int[] AlarmStatus=
	{
		R.string.end,
		R.string.start,
	};
	
	/**
	 * Six quality labels, from very_poor at index 0 up to best at index 5.
	 */
	public static final int[] QUALITY=
	{
		R.string.very_poor,
		R.string.poor,
		R.string.commonly,
		R.string.good,
		R.string.very_good,
		R.string.best,
	};

	
	/**
	 * The window counts are the perfect squares 1, 4, 9 and 16.
	 */
	public class OTHER{
		//窗口数
		public static final int WINDOW_ONE_NUM_MAX = 1;
		public static final int WINDOW_FOUR_NUM_MAX = 4;
		public static final int WINDOW_NINE_NUM_MAX = 9; 
		public static final int WINDOW_SIXTEEN_NUM_MAX = 16; 
	}
	
	/**
	 * The command codes run without gaps from 0 to 13.
	 */
	public interface PTZ_ControlType{
		int TILT_UP = 0;
		int TILT_DOWN = 1;
		int PAN_LEFT = 2;
		int PAN_RIGHT = 3;
		int PAN_LEFTTOP = 4;
		int PAN_LEFTDOWN = 5;
		int PAN_RIGTHTOP = 6;
		int PAN_RIGTHDOWN = 7;
		int ZOOM_OUT = 8;
		int ZOOM_IN = 9;
		int FOCUS_FAR = 10;
		int FOCUS_NEAR = 11;
		int IRIS_OPEN = 12;
		int IRIS_CLOSE = 13;

	}
	
	/**
	 * The eleven values cover 0x00 to 0x0A exactly once, but they are not declared in numeric
	 * order: RECONNECTION is 0x04, ahead of DevLogining at 0x05.
	 */
	public class DevStatus{
		public static final int DevLoginSuc = 0x00;//登录设备成功
		public static final int DevLoginFai = 0x01;//登录设备失败
		
		public static final int ChnOpenSuc = 0x02;//打开通道成功
		public static final int ChnOpenFai = 0x03;//打开通道失败
		
		public static final int DevLogined 	= 0x06;//已登录
		public static final int DevLogining = 0x05;//登录中...
		public static final int DevNotLogin = 0x07;//未登录
		public static final int RECONNECTION= 0x04;//设备重连中...
		
		public static final int ChnOpened 	= 0x09;//已打开通道
		public static final int ChnOpening  = 0x08;//打开通道中...
		public static final int ChnNotOpen 	= 0x0A;//未打开通道
	}
	
	/**
	 * ACTION_BOOT matches Android's standard boot-completed broadcast action string.
	 */
	public class SERVICE_MSG{
		//接收广播
        public static final String ACTION_BOOT="android.intent.action.BOOT_COMPLETED";//开机自启动
        
        public static final int START_SERVER = 0x00;
		public static final int SET_CALLBACK = 0x01;
	}
	
	public class MAINMENU{
		public static final int MAIN_MENU_DEVICELIST_FLAG = 	0x00;
		public static final int MAIN_MENU_VIDEO_FLAG 	  = 	0x01;
		public static final int MAIN_MENU_PICTURE_FLAG    =     0x02;
		public static final int MIAIN_MENU_PUSH_FLAG      =     0x03;
		public static final int MAIN_MENU_SETTING_FLAG    =     0x04;
	}
	
	/**
	 * SOCKETNR is 2, the number of socket kinds declared before it.
	 */
	public class SocketStyle{
		public static final int TCPSOCKET = 0;
		public static final int UDPSOCKET = 1;
		public static final int SOCKETNR  = 2;
	}
	/**
	 * The five login codes are distinct, running from 0x00 to 0x04.
	 */
	public class LOGINVALUE{
		public static final int WHAT_LOGIN_BACKONE_FLAG = 	0x00;
		public static final int WHAT_LOGIN_BACKTWO_FLAG = 	0x01;
		public static final int WHAT_LOGIN_FIRSTLOGIN_FLAG=	0x02;
		public static final int WHAT_LOGIN_NOFIRSTLOGIN_FLAG=	0x03;
		public static final int LOGIN_FAILED 				= 0x04;
	}
}
