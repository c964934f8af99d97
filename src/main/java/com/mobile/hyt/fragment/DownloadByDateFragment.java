/*
 * Lets the user pick a date and time, set a minute window around it with a range bar, and queue
 * that window as a single date-range download in the inherited download queue. onAttach must run
 * first: it registers the SDK user and builds the picker that the click handlers open. Picking a
 * time enables the range bar. Each pin move rewrites the window label. The download button turns
 * the window into find info and an entry with exq -1. While it runs, updateView drives the square
 * progress bar, and onDownloadComplete renames the "tmp_" file and reports the final path.
 */
package com.mobile.hyt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.hyt.R;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.entity.DownloadByFileListEntity;
import com.mobile.hyt.rangebar.RangeBar;
import com.mobile.hyt.slidedatetimepicker.SlideDateTimeListener;
import com.mobile.hyt.slidedatetimepicker.SlideDateTimePicker;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.PercentStyle;
import com.mobile.hyt.view.SquareProgressBar;
import com.ui.base.APP;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class DownloadByDateFragment extends DownloadFragment implements View.OnClickListener{

	private SlideDateTimeListener dateListener;
	private SlideDateTimePicker picker;
	/**
	 * Null until the picker returns a time; the download button refuses to queue anything while it
	 * is null.
	 */
	private Date date;
	/**
	 * result is the row for the queued or running date-range download: shown when an entry is
	 * queued or progress arrives, hidden on stop or failure.
	 */
	private RelativeLayout downloadLayout, result;
	private TextView time, download, fileName;
	private RangeBar rangebar;
	private SquareProgressBar spb;
	private PercentStyle style;
	/**
	 * currentLeft and currentRight are minute offsets from the picked date, starting at a
	 * 30-minute window ending at it; userId -1 means not yet registered with FunSDK.
	 */
	private int currentLeft = -30, currentRight = 0, userId = -1;
	private ImageView checked;

	public DownloadByDateFragment(OnDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registers only once, so re-attaching keeps the same user id for SDK callbacks.
		if(userId == -1)
			userId = FunSDK.RegUser(this);
		
		dateListener = new SlideDateTimeListener() {
			
			@Override
			public void onDateTimeSet(Date checked) {
				date = checked;
				// The range shown is the range bar's, around the picked time. The first range is 30
				// minutes up to it: picking 10:00 shows "MM-dd 09:30 ~ MM-dd 10:00".
				time.setText(computeTime(date, currentLeft) + " ~ "
							+ computeTime(date, currentRight));
				rangebar.setEnabled(true);
				picker.setInitialDate(checked);
			}
		};
		
		// The max date of now keeps future times out of the picker; the picker later reopens at
		// the last picked time.
		picker = new SlideDateTimePicker.Builder(getFragmentManager()).setListener(dateListener).setInitialDate(new Date()).setIs24HourTime(true).setMaxDate(new Date()).build();
		
		style = new PercentStyle(Paint.Align.CENTER, 80f, true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_download_by_date, container, false);
		
		downloadLayout = (RelativeLayout) v.findViewById(R.id.rl_dev_download);
		time = (TextView) v.findViewById(R.id.tv_time);
		download = (TextView) v.findViewById(R.id.tv_download);
		rangebar = (RangeBar) v.findViewById(R.id.rangebar);
		result = (RelativeLayout) v.findViewById(R.id.rl_download_result);
		spb = (SquareProgressBar) v.findViewById(R.id.iv_file_list_image);
		fileName = (TextView) v.findViewById(R.id.tv_file_list_date);
		checked = (ImageView) v.findViewById(R.id.iv_file_list_checked);
		
		initData();
		
		initListener();
		
		return v;
	}

	private void initData() {
		
		// Stays disabled until onDateTimeSet enables it; while disabled, tapping the download
		// layout opens the picker instead.
		rangebar.setEnabled(false);

		spb.setImage(R.drawable.bg);
		spb.setWidth(8);
		spb.setClearOnHundred(true);
		spb.setColor("#C9C9C9");
		spb.drawOutline(true);
		spb.setPercentStyle(style);
		// The progress ring stays hidden until updateView receives download progress.
		spb.showProgress(false);
		
		checked.setVisibility(View.GONE);
	}

	private void initListener() {
		
		rangebar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
			// Only one offset changes per callback: the left pin wins if it moved, otherwise the
			// right. Pins at 10 and 30 give offsets -20 and 0, so a pick of 10:00 reads 09:40 ~
			// 10:00.
			@Override
			public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
					String rightPinValue) {

				// pin index minus 30 is the minute offset from the picked time
				if(leftPinIndex-30 != currentLeft)
					currentLeft = leftPinIndex-30;
				else if(rightPinIndex-30 != currentRight)
					currentRight = rightPinIndex-30;
				
				// With no date picked computeTime returns empty strings, so the label would read
				// just " ~ ".
				time.setText(computeTime(date, currentLeft) + " ~ "
						+ computeTime(date, currentRight));
				
			}
		});
		
		time.setOnClickListener(this);
		download.setOnClickListener(this);
		
		downloadLayout.setOnClickListener(this);
		
		result.setOnClickListener(this);
	}

	/**
	 * minuteOffset is in minutes. For example, minuteOffset = -30 moves the date back by 1,800,000 ms.
	 */
	private Date computeTimeforDate(Date date, int minuteOffset){
		long millis = date.getTime();
		// The product is computed in int before being added to the long; offsets here stay within
		// -30..0, at most 1,800,000 in size.
		millis += 60000*minuteOffset;
		return new Date(millis);
	}
	
	/**
	 * Same shift as computeTimeforDate, but formatted to minutes; the download check compares
	 * these strings, so two ends in the same minute count as an empty range.
	 */
	private String computeTime(Date date, int minuteOffset) {
		if(date == null)
			return "";
		
		long millis = date.getTime();
		millis += 60000*minuteOffset;
		return MyUtils.date2Str("MM-dd HH:mm", new Date(millis));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_dev_download:
			if(!rangebar.isEnabled())
				picker.show();
			break;
		case R.id.tv_time:
			picker.show();
			break;
		case R.id.rl_download_result:
			// Asks for confirmation before stopping; Cancel does nothing.
			new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.Stop_Download))
			.setMessage(activity.getString(R.string.Stop_Download_confirm))
			.setPositiveButton(R.string.OK, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					result.setVisibility(View.GONE);
					// The else branch runs only while a date-range entry is the one downloading:
					// it stops that download by its handle, resets the ring and clears
					// isDownloading so download() moves on to the next queued entry.
					if(activity.getDownloadReturnVal() == 0 || activity.getCurrentEntity() == null
							|| activity.getCurrentEntity().getExq() >= 0){
						// not downloading a date range right now: drop the queued one (exq -1)
						for(DownloadByFileListEntity entity : downloadQueue){
							if(entity.getExq() == -1){
								downloadQueue.remove(entity);
								return;
							}
						}
					}else{
						FunSDK.DevStopDownLoad(activity.getDownloadReturnVal());
						SquareProgressBar spb = (SquareProgressBar) v.findViewById(R.id.iv_file_list_image);
						spb.showProgress(false);
						spb.setProgress(0);
						isDownloading = false;
						download();
					}
				}
			}).setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			
			break;
		case R.id.tv_download:
			// Both pins on the same index give equal strings, so this shows the Time_Not_Equal
			// toast instead of queuing.
			if(date != null && !computeTime(date, currentLeft).equals(computeTime(date, currentRight))) {
				popData();
				// If a download is already running, the new entry waits in the queue.
				if(!isDownloading)
					download();
			}else{
				Toast.makeText(activity, activity.getString(R.string.Time_Not_Equal), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds the window ends from the picked date plus each offset; months get +1 because Calendar
	 * months start at 0, and seconds come from the picked Date itself.
	 */
	private void popData() {
		Calendar leftTime = Calendar.getInstance();
		leftTime.setTime(computeTimeforDate(date, currentLeft));
		Calendar rightTime = Calendar.getInstance();
		rightTime.setTime(computeTimeforDate(date, currentRight));
		
		// Each entry gets its own find info, so a running download keeps its range and names.
		findInfo = new H264_DVR_FINDINFO();
		initFindInfo(
		leftTime.get(Calendar.YEAR), leftTime.get(Calendar.MONTH) + 1,
		leftTime.get(Calendar.DAY_OF_MONTH), leftTime.get(Calendar.HOUR_OF_DAY), leftTime.get(Calendar.MINUTE),
		leftTime.get(Calendar.SECOND), rightTime.get(Calendar.YEAR), rightTime.get(Calendar.MONTH) + 1, rightTime.get(Calendar.DAY_OF_MONTH), 
		rightTime.get(Calendar.HOUR_OF_DAY), rightTime.get(Calendar.MINUTE), rightTime.get(Calendar.SECOND));
		
		// exq -1 marks a date-range download
		DownloadByFileListEntity entity = new DownloadByFileListEntity(-1, findInfo);
		// Queues only when no date-range entry is currently downloading; otherwise the pick is
		// dropped without a toast. An earlier pending exq -1 entry is removed first, so the new
		// window replaces it.
		if(activity.getCurrentEntity() == null || activity.getCurrentEntity().getExq() >= 0){
			String name = MyUtils.getDownloadFileNameByInfo(findInfo);
			fileName.setText(name);
			for(DownloadByFileListEntity e : downloadQueue){
				if(e.getExq() == -1){
					downloadQueue.remove(e);
					break;
				}
			}
			result.setVisibility(View.VISIBLE);
			downloadQueue.offer(entity);
			Toast.makeText(activity, activity.getString(R.string.Joined_To_Download_Queue), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		super.OnFunSDKResult(msg, ex);
		
		// A negative arg1 is an SDK error and is shown to the user; both paths return 0.
		if(msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			return 0;
		}
		
		return 0;
	}

	@Override
	public void updateView(Message msg, int position) {
		// Percent is arg2 of arg1: 512 of 2048 gives 25.0. The position argument is not used,
		// since this screen has a single row.
		result.setVisibility(View.VISIBLE);
		spb.showProgress(true);
		double pos = msg.arg2*100.0/msg.arg1;
		spb.setProgress(pos);
	}

	@Override
	public void onDownloadComplete() {
		spb.showProgress(false);
		// The download is written under a "tmp_" name. It is renamed to the final name here, and
		// that final path is what gets reported. Both come from the entry that was downloaded.
		H264_DVR_FINDINFO info = activity.getCurrentEntity().getInfo();
		String fileName = Config.PATH_VIDEO + "/"
				+ MyUtils.getDownloadFileNameByInfo(info, "tmp_");
		File file = new File(fileName);
		currentFileName = Config.PATH_VIDEO + "/"
				+ MyUtils.getDownloadFileNameByInfo(info);
		File newFile = new File(currentFileName);
		file.renameTo(newFile);
		update.onUpdateVideoFile(1, currentFileName);
	}
	
	@Override
	public void onDownloadStart() {
		
	}
	
	@Override
	public void onDownloadFailed() {
		// Hides the download row; the queue is not touched here.
		result.setVisibility(View.GONE);
	}

}
