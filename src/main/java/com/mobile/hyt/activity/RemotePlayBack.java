/*
 * Plays back one day of recordings, from the device when the media_type extra is 0 or from the
 * cloud when it is 1, and shows them on a horizontal timeline. Creation takes today's date, builds
 * the matching RecordPlayer in initLayout and starts a file search. The answer comes back in
 * OnFunSDKResult, which marks each minute of the day in DataCenter's mFileMap and fills 144
 * ten-minute slots into the timeline adapter. Releasing the timeline snaps to a recorded minute,
 * and after a 2-second delay on a Timer thread SeekToTime starts playback there. While isScroll is
 * set, time reports from the SDK move the timeline. CurrentPos (minute of the day) and playInfo
 * are the state these paths share, and UpdateState redraws the buttons from playInfo.
 */
package com.mobile.hyt.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.cloud.SMediaFileInfo;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.IClickVideoWindow;
import com.mobile.hyt.R;
import com.mobile.hyt.VideoWndCtrl;
import com.mobile.hyt.adapter.PlaybackAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.media.CloudRecordPlayer;
import com.mobile.hyt.media.DevRecordPlayer;
import com.mobile.hyt.media.RecordPlayer;
import com.mobile.hyt.other.FileUpdate;
import com.mobile.hyt.setting.DevSettingActivity;
import com.mobile.hyt.view.PlayVideoWnd;
import com.ui.base.APP;
import com.xm.library.horizontallistview.view.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 远程回放
 */
public class RemotePlayBack extends BaseActivity implements
		IClickVideoWindow, DatePickerDialog.OnDateSetListener {
	private TextView mTextView;
	private TextView mTimePick;
	private HorizontalListView listView;
	private PlaybackAdapter mAdapter;

	/** 根据屏幕的宽度计算出对应字符串 的相应区域划分 */
	private static final int mnCount = 4; // 划分
	/**
	 * Minutes covered by one timeline slot; with mnCount slots per screen width, one screen width
	 * spans 40 minutes, the divisor used in every pixel conversion.
	 */
	private static final int mTimeUnit = 10;

	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Date that is searched and shown in mTimePick; file_month is 1-based, unlike Calendar and
	 * DatePicker months.
	 */
	private int file_year; // 年
	private int file_month;
	private int file_day;
	private FileUpdate mFileUpdate;

	/**
	 * Timeline items for PlaybackAdapter: two empty padding maps, then one map per slot with data
	 * (that slot's five record bytes as chars) and time (an HH:MM label), then two more empty
	 * maps.
	 */
	private List<Map<String, Object>> list;

	private Map<String, Object> map;

	private boolean bMove = false;

	/**
	 * Counts record bytes with any non-zero nibble in the last search result; zero after a search
	 * shows the no-video toast.
	 */
	private int flag;

	private int mediaType;
	private SMediaFileInfo info;

	/**
	 * One entry per 10-minute slot, 144 in all, each holding that slot's five record bytes as
	 * chars.
	 */
	private char[][] datas = new char[24 * 60 / mTimeUnit][];

	public int mCount = 0;

	/**
	 * Selected position in minutes since midnight, e.g. 90 for 01:30; shared by the timeline
	 * listener, SeekToTime and onDateSet.
	 */
	private int CurrentPos;

	/**
	 * Player for this screen; lPlayHandle 0 means no open stream, and nPause 2 marks the stopped
	 * or paused state that shows the play icon.
	 */
	private RecordPlayer playInfo;
	
	/**
	 * Pending delayed seek; each qualifying release replaces it so only the last one runs, and
	 * SeekToTime and onDestroy cancel it.
	 */
	private Timer timer;
	
	/**
	 * Set when a seek starts and cleared on touch down, so SDK time reports move the timeline only
	 * while the user is not dragging it.
	 */
	private boolean isScroll = false;

	@SuppressWarnings("deprecation")
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.remoteplayback);
		DisplayMetrics dm = new DisplayMetrics();
		// 获取屏幕信息
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mFileUpdate = FileUpdate.getInstance();
		Calendar d = Calendar.getInstance();
		file_year = d.get(Calendar.YEAR);
		file_month = d.get(Calendar.MONTH) + 1;
		file_day = d.get(Calendar.DAY_OF_MONTH);

		mediaType = getIntent().getIntExtra("media_type", 0);
		if (getIntent().hasExtra("media_info")) {
			info = (SMediaFileInfo) getIntent().getSerializableExtra(
					"media_info");
		}

		if (mediaType == 1) {
			((TextView) findViewById(R.id.wndno_title))
					.setText(R.string.Cloud);
		}
		initLayout();
		// Without media_info no cloud player is made and the screen is already closing.
		if (playInfo == null) {
			return;
		}
		APP.SetCurActive(this);
		onSearchFile();
		UpdateState();
	}

	/**
	 * Shows a cancelable progress dialog and asks the player to search recordings for the stored
	 * year, 1-based month and day; the result arrives in OnFunSDKResult.
	 */
	private void onSearchFile() {
		APP.setProgressCancelable(true);
		APP.ShowProgess(R.string.Searching2);
		int[] time = new int[] { file_year, file_month, file_day };
		playInfo.SearchFile(time);
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		mTextView = (TextView) findViewById(R.id.tv_tip);
		mTimePick = (TextView) findViewById(R.id.time_pick);
		mTimePick.setText(new StringBuilder()
				.append(file_year).append("-")
				.append(file_month).append("-").append(file_day));

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.mywndviews);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Single-window video control; the player is attached to window 0 below and read back by
		// UpdateState.
		_video = new VideoWndCtrl(this, 1, this);
		ll.addView(_video, lp);

		switch (mediaType) {
		case 0:
			H264_DVR_FINDINFO fileInfo = new H264_DVR_FINDINFO();
			// Device playback searches the channel currently chosen in DataCenter.
			fileInfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
			playInfo = new DevRecordPlayer(GetId(), fileInfo);
			break;
		case 1:
			if (info == null) {
				finish();
				return;
			}
			playInfo = new CloudRecordPlayer(GetId(), info);
			break;
		}

		// Starts in the paused state, so the play button shows the play icon until playback
		// begins.
		playInfo.nPause = 2;
		_video.SetObject(0, playInfo);
		_video.setSelect(0);
		_video.SetWndType(1);
		APP.ListenAllBtns(ll, _video);
		listView = (HorizontalListView) findViewById(R.id.listView);
		list = new ArrayList<Map<String, Object>>();
		// Pixel offsets become minutes as nPos * 4 / width * 10; e.g. width 1080 and nPos 540 give
		// 20, shown as 00:20:00.
		listView.setOnCurrPosListener(new HorizontalListView.OnCurrPosListener() {
			@Override
			public void onPos(int nPos) {
				if (nPos >= 0) {
					float sec = (float) nPos * mnCount / mScreenWidth
							* mTimeUnit;// 算出当前时间进度
					CurrentPos = Math.round(sec);// 四舍五入 转换成当前的进度
					String nowTime = String.format("%02d:%02d:%02d",
							CurrentPos / 60, CurrentPos % 60, 0);
					mTextView.setText(nowTime);
				}
			}

			@Override
			public void onUp(int nPos, int nPosEnd) {// 移动的坐标
				float current = (float) nPosEnd * mnCount / mScreenWidth
						* mTimeUnit;
				CurrentPos = Math.round(current);
				// The drag direction sets the search direction: forward when the start position is
				// before the end.
				CurrentPos = ScrollToRecord(CurrentPos, nPos < nPosEnd ? 1 : -1);
				// Only a minute with recording schedules a seek. The current stream is stopped
				// first and the seek waits 2 seconds, so of several quick releases only the last
				// one plays.
				if (DataCenter.Instance().mFileMap.size() > CurrentPos
						&& DataCenter.Instance().mFileMap.get(CurrentPos)) {
					if (timer != null) {
						timer.cancel();
					}
					timer = new Timer();
					if (playInfo.lPlayHandle != 0) {
						FunSDK.MediaStop(playInfo.lPlayHandle);
						playInfo.lPlayHandle = 0;
						playInfo.nPause = 2;
						playInfo.bRecord = false;
						UpdateState();
					}
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							SeekToTime();
						}
					}, 2000);
				}
			}

			@Override
			public void onDown(int nPos) {
				isScroll = false;
			}
		});

	}

	/** 根据当前文件状态滚动到具备录像的进度*/
	private int ScrollToRecord(int nProgress, int nStep) {
		// Input out of range is clamped to 0 or 1440 and returned without scrolling the list.
		if (nProgress < 0 || nProgress > 24 * 60) {
			return nProgress <= 0 ? 0 : 24 * 60;
		}
		// Walks one minute at a time in nStep's direction until it reaches a recorded minute,
		// minute 0 or the end of mFileMap; e.g. from 35 with step 1 and the next recording at 40,
		// it returns 40.
		while (nProgress < DataCenter.Instance().mFileMap.size()
				&& nProgress > 0
				&& !DataCenter.Instance().mFileMap.get(nProgress)) {
			nProgress += nStep;
		}
		if (nProgress >= 0 && nProgress <= 24 * 60) {
			// Inverse of the pixel mapping, width * minutes / 40: 20 minutes on a 1080-pixel
			// screen scrolls to 540.
			listView.scrollTo(mScreenWidth * nProgress / 40);
		}
		return nProgress;
	}

	/**
	 * Runs on the timer thread after a release, or directly from the play button; it drops any
	 * pending timer and turns on timeline following before seeking.
	 */
	synchronized void SeekToTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		isScroll = true;
		int time;
		// Cloud playback takes an SDK time value built from date, hour and minute, with seconds
		// left at 0; device playback takes the minute of the day as it is.
		if (mediaType == 1) {
			int[] seekTime = new int[6];
			seekTime[0] = file_year;
			seekTime[1] = file_month;
			seekTime[2] = file_day;
			seekTime[3] = CurrentPos / 60;
			seekTime[4] = CurrentPos % 60;
			time = FunSDK.ToTimeType(seekTime);
		} else {
			time = CurrentPos;
		}
		playInfo.SeekToTime(_video.GetView(0), time);
	}

	/**
	 * Appends to the list field rather than a new list, so callers clear it first; slot i is
	 * labelled i/6 hours and (i%6)*10 minutes, e.g. i = 15 gives 02:30.
	 */
	private List<Map<String, Object>> getData(char[][] path) {

		int nSum = 24 * 60 / mTimeUnit;
		// 前面添加2个空的数据项
		for (int i = 0; i < 2; i++) {
			map = new HashMap<String, Object>();
			list.add(map);
		}
		for (int i = 0; i < nSum; i++) {
			String name = String.format("%02d:%02d", i / 6, (i % 6) * 10);
			map = new HashMap<String, Object>();
			map.put("data", path[i]);
			map.put("time", name);
			list.add(map);
		}

		// 结尾添加2个空的数据项
		for (int i = 0; i < 2; i++) {
			map = new HashMap<String, Object>();
			list.add(map);
		}
		return list;
	}

	void AddItem(char[] chars, int i) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("data", chars);
		item.put("time", i);
		list.add(item);
	}

	VideoWndCtrl _video = null;

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.back_btn:
			finish();
			break;
		// DatePicker months are 0-based, hence file_month - 1; the chosen date comes back through
		// onDateSet.
		case R.id.time_pick:
			MyDatePickerDialog dlg = new MyDatePickerDialog(this, this,
					file_year, file_month - 1, file_day);
			dlg.show();
			break;
		case R.id.btn_play:
			// With no open stream, the button starts playback at CurrentPos instead of toggling
			// pause.
			if (playInfo.lPlayHandle == 0) {
				SeekToTime();
				break;
			}
			// Pausing passes 1 and resuming passes 0; nPause and the window state are kept in step
			// with the call.
			if (playInfo.nPause != 2) {
				FunSDK.MediaPause(playInfo.lPlayHandle, 1, 0);
				playInfo.nPause = 2;
				_video.setState(0, PlayVideoWnd.E_STATE_PAUSE);
			} else {
				FunSDK.MediaPause(playInfo.lPlayHandle, 0, 0);
				playInfo.nPause = 0;
				_video.setState(0, PlayVideoWnd.E_STATE_PlAY);
			}
			UpdateState();
			break;
		case R.id.btn_voice:
			// 声音
			if (playInfo.lPlayHandle != 0) {
				// Switches between volume 0 and 100 according to the current bSound flag.
				FunSDK.MediaSetSound(playInfo.lPlayHandle,
						playInfo.bSound ? 0 : 100, 0);
				playInfo.bSound = !playInfo.bSound;
				UpdateState();
			}
			break;
		case R.id.btn_capture:
			// 图像抓拍
			SimpleDateFormat captureFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String strDate = captureFormat.format(new Date());
			FunSDK.MediaSnapImage(
					playInfo.lPlayHandle,
					new StringBuilder().append(Config.PATH_PHOTO).append("/")
							.append(strDate).append(".jpg").toString(), 0);
			break;
		case R.id.btn_record:
			if (playInfo.lPlayHandle != 0) {
				// bRecord is flipped first, so true here means recording starts into an .mp4 file
				// named by the current time.
				playInfo.bRecord = !playInfo.bRecord;
				if (playInfo.bRecord) {
					SimpleDateFormat recordFormat = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					String recordDate = recordFormat.format(new Date());
					FunSDK.MediaStartRecord(
							playInfo.lPlayHandle,
							new StringBuilder().append(Config.PATH_VIDEO)
									.append("/").append(recordDate)
									.append(".mp4").toString(), 0);
				} else {
					FunSDK.MediaStopRecord(playInfo.lPlayHandle, 0);
				}
				UpdateState();
			}
			break;
		case R.id.btn_menu:
			Intent it = new Intent(this, DevSettingActivity.class);
			it.setFlags(1);
			startActivity(it);
			break;
		}
	}

	class MyDatePickerDialog extends DatePickerDialog {
		public MyDatePickerDialog(Context context,
				DatePickerDialog.OnDateSetListener callBack, int year,
				int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		/**
		 * Overridden with an empty body, so DatePickerDialog's own onStop is not run.
		 */
		protected void onStop() {
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Any date pick moves the position back to midnight, but a search runs only when the date
		// actually changed; an open stream is stopped and its flags reset first.
		CurrentPos = 0;
		if (file_day != dayOfMonth || file_month != monthOfYear + 1
				|| file_year != year) {// 对比日期发生了变化、重新搜索文件
			if (playInfo.lPlayHandle != 0) {
				FunSDK.MediaStop(playInfo.lPlayHandle);
				playInfo.lPlayHandle = 0;
				playInfo.nPause = 2;
				playInfo.bRecord = false;
			}
			mTextView.setText("00:00:00");
			file_day = dayOfMonth;
			file_month = monthOfYear + 1;
			file_year = year;
			mTimePick.setText(Integer.toString(year) + "-"
					+ Integer.toString(monthOfYear + 1) + "-"
					+ Integer.toString(dayOfMonth));
			onSearchFile();
		}
	}
	/*
	 * 录像类型和颜色显示
	 */
	void ShowRecorType(int i, byte b) {
		// Each record byte covers two minutes: byte i sets mFileMap key 2i from its high nibble
		// and key 2i+1 from its low nibble, true when non-zero; e.g. byte 0x10 at i = 3 marks
		// minute 6 recorded and minute 7 not.
		i *= 2;

		if (b >> 4 != 0 || 0 != (b & 0xF)) {
			flag++;
		}
		DataCenter.Instance().mFileMap.put(i, b >> 4 == 0 ? false : true);
		i++;
		DataCenter.Instance().mFileMap.put(i, (b & 0xF) == 0 ? false : true);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) {
		// Both codes share this branch; state and mFileMap are cleared first, so a failed search
		// leaves no minute marked as recorded.
		case 5102:
		case 6209: {
			flag = 0;
			DataCenter.Instance().mFileMap.clear();
			UpdateState();
			APP.HideProgess();
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			} else {
				// Decoded record bytes: each group of five fills one 10-minute slot of datas, and
				// each byte marks two minutes in mFileMap.
				byte[] pRet = playInfo.GetRecordTimes(msg.arg1, ex.pData);
				int index = 0;
				// 每5个字节为一个时间段
				for (int i = 0; i < pRet.length; i += 5, index++) {
					char[] Chars = new char[] { (char) pRet[i],
							(char) pRet[i + 1], (char) pRet[i + 2],
							(char) pRet[i + 3], (char) pRet[i + 4], };
					datas[index] = Chars;
				}

				for (int i = 0; i < pRet.length; i++) { // 显示录像类型
					ShowRecorType(i, pRet[i]);
				}
				// The timeline is rebuilt from scratch, with a new adapter, after each search.
				list.clear();
				list = getData(datas);
				mAdapter = new PlaybackAdapter(RemotePlayBack.this, list,
						mScreenWidth, mnCount, mTimeUnit);
				listView.setAdapter(mAdapter);
				listView.setWndWidth(mScreenWidth);
				if (flag == 0)
					Toast.makeText(this, R.string.Video_Not_Found,
							Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case 5505:
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			}
			break;
		case 5506:
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			} else {
				mFileUpdate.onUpdateVideoFile(1, ex.str);
				Toast.makeText(
						this,
						new StringBuilder().append(getString(R.string.Record_success)).append(":").append(Config.PATH_VIDEO).toString(),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 5507:
			if (ex.seq != -1) {
				if (msg.arg1 < 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				} else {
					mFileUpdate.onUpdateImageFile(0, ex.str);
					Toast.makeText(
							this,
							new StringBuilder().append(getString(R.string.Catch_image_success)).append(":").append(Config.PATH_PHOTO).toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 5508: { // 同步时间记录
			// Takes the part after the first space as H:M:S. While isScroll is set, the timeline
			// scrolls to width * (h*60 + m) / 40, since s/60 is integer division and is 0 for
			// seconds under 60; e.g. 01:30:45 on 1080 pixels gives 2430.
			String[] str = ex.str.split(" ")[1].split(":");
			if (isScroll && str.length >= 3) {
				float pos = (float) mScreenWidth
						* (Integer.parseInt(str[0]) * 60
								+ Integer.parseInt(str[1]) + Integer
								.parseInt(str[2]) / 60) / 40.0F;
				String time = String.format(
						"%02d:%02d:%02d",
						Integer.parseInt(str[0]), Integer.parseInt(str[1]),
						Integer.parseInt(str[2]));
				mTextView.setText(time);
				listView.scrollTo((int) pos);
			}
		}
			break;
		case 5509: {
			Toast.makeText(this, R.string.play_completed, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case 5516:
			// Stays in the buffering state until the next code reports playback, which also clears
			// the paused flag.
			_video.setState(0, PlayVideoWnd.E_STATE_BUFFER);
			break;
		case 5517:
			_video.setState(0, PlayVideoWnd.E_STATE_PlAY);
			playInfo.nPause = 0;
			UpdateState();
			break;
		}

		return 0;

	}

	public void onClickPlayBtn(View v, int state) {
	}

	@Override
	public int OnWndRoll(int nStartIndex, int nDirect, int nCurShowType) {
		return 0;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops a pending seek, so no stream starts after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		if (playInfo != null && playInfo.lPlayHandle != 0) {
			FunSDK.MediaStop(playInfo.lPlayHandle);
		}
	}

	public void UpdateState() {
		// Reads the player back from the selected window, then sets the play, record, voice and
		// stream icons from its flags; nStreamType 0 shows the HD icon.
		playInfo = (RecordPlayer) _video.GetSelectedObject();
		SetImageButtonSrc(R.id.btn_play,
				playInfo.nPause == 2 ? R.drawable.btn_play_normal
						: R.drawable.btn_pause);
		SetImageButtonSrc(R.id.btn_record,
				playInfo.bRecord ? R.drawable.btn_recording
						: R.drawable.btn_record);
		SetImageButtonSrc(R.id.btn_voice,
				playInfo.bSound ? R.drawable.btn_voice_selected
						: R.drawable.btn_voice_normal);

		SetImageViewSrc(R.id.tream,
				playInfo.nStreamType == 0 ? R.drawable.btn_hd
						: R.drawable.btn_sd);
	}

	@Override
	public void OnClickWnd(Object obj, boolean bDouble) {
		UpdateState();
	}

	@Override
	public void OnVisibility(Object obj, boolean bVisiable) {
		UpdateState();
	}

}
