/*
 * Base fragment that downloads recorded video from the current device, one queued entry at a time.
 * Entries wait in a static queue shared by every instance. download() polls the next entry and
 * starts it through FunSDK: by file when its exq is zero or more, by time otherwise. FunSDK
 * answers through OnFunSDKResult, which reports to the listener and calls download() again after
 * an end or a failed start. onAttach must run first, since it sets the activity, the queue and the
 * SDK user id.
 */
package com.mobile.hyt.fragment;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.basic.G;
import com.blueware.agent.android.api.v2.TraceFieldInterface;
import com.blueware.agent.android.background.ApplicationStateMonitor;
import com.blueware.agent.android.instrumentation.Instrumented;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.entity.DownloadByFileListEntity;
import com.mobile.hyt.other.FileUpdate;
import com.mobile.hyt.setting.DevDownloadActivity;
import com.mobile.hyt.utils.MyUtils;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

@Instrumented
public abstract class DownloadFragment extends Fragment implements IFunSDKResult, TraceFieldInterface {
	
	protected DevDownloadActivity activity;

	/**
	 * -1 means not yet registered with FunSDK; onAttach registers only then, so the id survives a
	 * later attach.
	 */
	protected int userId = -1;
	
	/**
	 * Set from the seq of the start message and reused for the progress and end messages that
	 * follow.
	 */
	private int currentPosition;
	
	/**下载队列*/
	public static Queue<DownloadByFileListEntity> downloadQueue;
	/**是否有文件正在下载*/
	protected static boolean isDownloading = false;
	/**查询目录的结构体*/
	protected H264_DVR_FINDINFO findInfo;
	protected List<H264_DVR_FILE_DATA> dataList;
	protected FileUpdate update;
	public OnDownloadListener downloadListener;
	protected String currentFileName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is not a DevDownloadActivity.
		this.activity = (DevDownloadActivity) activity;
		// The shared static queue is made once, so entries queued before this attach stay queued.
		if (downloadQueue == null) {
			downloadQueue = new LinkedBlockingDeque<DownloadByFileListEntity>();
		}
		findInfo = new H264_DVR_FINDINFO();
		dataList = new ArrayList<H264_DVR_FILE_DATA>();
		update = FileUpdate.getInstance();
		if (userId == -1) {
			userId = FunSDK.RegUser(this);
		}
	}

	/**
	 * 下载
	 */
	protected void download() {
		// Busy is set when a download starts here and cleared by the end callback or a failed
		// start, so only one download runs at a time and the queue is left as it is meanwhile.
		if (isDownloading) {
			return;
		}
		// poll returns null on an empty queue, which ends the chain of downloads here.
		activity.setCurrentEntity(downloadQueue.poll());
		if (activity.getCurrentEntity() == null) {
			return;
		}
		// Set before the SDK call, so a download() made before the start result arrives returns
		// early.
		isDownloading = true;
		if (activity.getCurrentEntity().getExq() >= 0) {
			// The entity's file record is published in DataCenter and flagged as downloading while
			// it runs.
			DataCenter.Instance().currentDownloadData = activity.getCurrentEntity().getData();
			DataCenter.Instance().currentDownloadData.isDownloading = true;
			// The temporary name is tagged "tmp" here and "tmp_" in the by-time branch;
			// getFilePath uses the overloads without a tag.
			String fileName = Config.PATH_VIDEO + "/"
					+ MyUtils.getDownloadFileNameByData(DataCenter.Instance().currentDownloadData, "tmp");
			activity.setDownloadReturnVal(FunSDK.DevDowonLoadByFile(userId, DataCenter.Instance().strOptDevID,
					G.ObjToBytes(DataCenter.Instance().currentDownloadData),fileName,
					activity.getCurrentEntity().getExq()));
		}else{
			// A negative exq selects a download over the time range held in the entity's find
			// info.
			String fileName = Config.PATH_VIDEO + "/"
					+ MyUtils.getDownloadFileNameByInfo(activity.getCurrentEntity().getInfo(), "tmp_");
			activity.setDownloadReturnVal(FunSDK.DevDowonLoadByTime(userId, DataCenter.Instance().strOptDevID,
					G.ObjToBytes(activity.getCurrentEntity().getInfo()),fileName,
					activity.getCurrentEntity().getExq()));
		}
	}

	/**
	 * 初始化查询结构体
	 * 
	 * @param startYear
	 *            开始年
	 * @param startMonth
	 *            开始月
	 * @param startDay
	 *            开始日
	 * @param startHour
	 *            开始时
	 * @param startMinute
	 *            开始分
	 * @param startSecond
	 *            开始秒
	 * @param endYear
	 *            结束年
	 * @param endMonth
	 *            结束月
	 * @param endDay
	 *            结束日
	 * @param endHour
	 *            结束时
	 * @param endMinute
	 *            结束分
	 * @param endSecond
	 *            结束秒
	 */
	protected void initFindInfo(int startYear, int startMonth, int startDay, int startHour, int startMinute,
			int startSecond, int endYear, int endMonth, int endDay, int endHour, int endMinute, int endSecond) {
		// The channel is the one currently chosen in DataCenter; the date parts below are copied
		// with no range check.
		findInfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
		findInfo.st_1_nFileType = 0;// 查询所有文件
		findInfo.st_2_startTime.st_0_dwYear = startYear;
		findInfo.st_2_startTime.st_1_dwMonth = startMonth;
		findInfo.st_2_startTime.st_2_dwDay = startDay;
		findInfo.st_2_startTime.st_3_dwHour = startHour;
		findInfo.st_2_startTime.st_4_dwMinute = startMinute;
		findInfo.st_2_startTime.st_5_dwSecond = startSecond;
		findInfo.st_3_endTime.st_0_dwYear = endYear;
		findInfo.st_3_endTime.st_1_dwMonth = endMonth;
		findInfo.st_3_endTime.st_2_dwDay = endDay;
		findInfo.st_3_endTime.st_3_dwHour = endHour;
		findInfo.st_3_endTime.st_4_dwMinute = endMinute;
		findInfo.st_3_endTime.st_5_dwSecond = endSecond;
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		APP.HideProgess();
		switch (msg.what) {
		case 5116:// 按文件下载
			isDownloading = true;
			currentPosition = ex.seq;
			// Failure handling, including clearing the busy flag and starting the next entry, runs
			// only when a listener is set.
			if (downloadListener != null) {
				if (msg.arg1 < 0) {
					APP.ShowSDKError(msg.what, msg.arg1, ex.str);
					// Nothing is downloading after a failed start: the next queued entry may start.
					isDownloading = false;
					// The next entry starts before the listener hears of the failure;
					// currentPosition still holds the failed position, since only these callbacks
					// change it.
					download();
					downloadListener.onDownloadFailed(currentPosition);
				} else {
					downloadListener.onDownloadStart(currentPosition);
				}
			}
			break;
		
		case 5118:// 文件下载进度回调
			if (downloadListener != null) {
				downloadListener.onDownloading(msg, currentPosition);
			}
			break;
		case 5117:// 文件下载结束
			// Clearing the flag first lets the download() call below start the next queued entry.
			isDownloading = false;
			if (downloadListener != null) {
				downloadListener.onDownloadComplete(currentPosition);
			}
			activity.setCurrentEntity(null);
			download();
			break;
		default:
			break;
		}
		return 0;
	}

	/**
	 * 获取视频存储路径
	 * @param obj 文件名对象 为H264_DVR_FINDINFO或者H264_DVR_FILE_DATA
	 * @return
	 */
	protected String getFilePath(Object obj) {
		// Returns null for a null argument or for any type other than the two handled.
		if (obj != null) {
			if (obj instanceof H264_DVR_FINDINFO) {
				return Config.PATH_VIDEO + "/" + MyUtils.getDownloadFileNameByInfo((H264_DVR_FINDINFO) obj);
			} else if (obj instanceof H264_DVR_FILE_DATA) {
				return Config.PATH_VIDEO + "/" + MyUtils.getDownloadFileNameByData((H264_DVR_FILE_DATA) obj);
			}
		}
		return null;
	}
	
	/**
	 * Positions passed to these methods are the seq values of the SDK start messages.
	 */
	public interface OnDownloadListener {
		public void onDownloadStart(int position);

		public void onDownloadComplete(int position);

		public void onDownloadFailed(int position);
		
		public void onDownloading(Message msg, int position);
	}
	
	public abstract void onDownloadStart();

	public abstract void onDownloadComplete();

	public abstract void onDownloadFailed();
	
	public abstract void updateView(Message msg, int position);

	public OnDownloadListener getDownloadListener() {
		return downloadListener;
	}

	public void setDownloadListener(OnDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // Fragment start and stop are reported to the agent's ApplicationStateMonitor as activity
        // start and stop.
        ApplicationStateMonitor.getInstance().activityStarted();
	}
	
	@Override
	public void onStop() {
		super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
	}
}
