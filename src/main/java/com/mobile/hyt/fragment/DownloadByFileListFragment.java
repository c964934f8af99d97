/*
 * Lists the recordings on the device for one chosen day (00:00:00 to 23:59:59), lets the user
 * check files and queues the checked ones for download with progress per row. onAttach must run
 * before onCreate: it fills the inherited find info with today's range, which the first search in
 * onCreate sends. The search result arrives as message 5101, which refills the shared dataList
 * that the adapter displays. Row clicks toggle isChecked or offer to stop the file being
 * downloaded. The download button queues every checked file and starts downloading if nothing is
 * running.
 */
package com.mobile.hyt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.DownloadByFileListAdapter;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.entity.DownloadByFileListEntity;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.view.SquareProgressBar;
import com.ui.base.APP;

import java.io.File;
import java.util.Calendar;

@SuppressLint({ "NewApi", "ValidFragment" })
public class DownloadByFileListFragment extends DownloadFragment implements View.OnClickListener{

	private ImageView checkDate;
	private CheckBox isCheckingAll;
	private Calendar calendar;
	private DatePickerDialog dpd;
	private RelativeLayout downloadLayout;
	private TextView download;
	private DownloadByFileListAdapter adapter;
	private ListView list;

	public DownloadByFileListFragment(OnDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Makes the wait dialog shown by search non-cancelable.
		APP.setProgressCancelable(false);
		
		calendar = Calendar.getInstance();
		
		// The initial search covers all of today.
		initFindInfo(
		calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
		calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0,
		calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 
		23, 59, 59);
		
		// The picker reports zero-based months, hence +1; each picked day replaces the find info
		// and searches again.
		dpd = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				initFindInfo(year, monthOfYear+1, dayOfMonth, 0, 0, 0, year,
						monthOfYear+1, dayOfMonth, 23, 59, 59);
				search();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		// Keeps future days out of the picker.
		dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter reads dataList directly, so every change to it is followed by
		// notifyDataSetChanged.
		adapter = new DownloadByFileListAdapter(activity, dataList);
		adapter.setOnItemClickedListener(new DownloadByFileListAdapter.OnItemClickedListener() {
			
			@Override
			public void onItemClicked(final int position, final View v) {
				
				H264_DVR_FILE_DATA data = dataList.get(position);
				ImageView image;
				// A tap on the check image only toggles. A tap on the row also offers to stop the
				// download when that row's file is the current entry. The check state toggles in
				// both cases.
				if(v instanceof ImageView)
					image = (ImageView) v;
				else{
					image = (ImageView) v.findViewById(R.id.iv_file_list_checked);
					if(activity.getDownloadReturnVal() != 0
							&& activity.getCurrentEntity() != null && activity.getCurrentEntity().getData() != null
							&& activity.getCurrentEntity().getData().equals(data)){
						new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.Stop_Download))
						.setMessage(activity.getString(R.string.Stop_Download_confirm))
						.setPositiveButton(R.string.OK, new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Stops by the current download handle, resets the row's progress
								// and currentPos, then clears isDownloading so download() starts
								// the next queued entry.
								FunSDK.DevStopDownLoad(activity.getDownloadReturnVal());
								SquareProgressBar spb = (SquareProgressBar) v.findViewById(R.id.iv_file_list_image);
								spb.showProgress(false);
								spb.setProgress(0);
								data.currentPos = 0;
								isDownloading = false;
								download();
							}
						}).setNegativeButton(R.string.Cancel, new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					}
				}
				
				// isChecked is what the download button reads to decide which files to queue.
				if(data.isChecked) {
					data.isChecked = false;
					image.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_unselected));
				}else{
					data.isChecked = true;
					image.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_selected));

				}
			}
		});
		
		search();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_download_by_file_list, container, false);
		
		list = (ListView) v.findViewById(R.id.file_download_list);
		checkDate = (ImageView) v.findViewById(R.id.ib_check_date);
		downloadLayout = (RelativeLayout) v.findViewById(R.id.rl_download_layout);
		download = (TextView) v.findViewById(R.id.tv_download);
		isCheckingAll = (CheckBox) v.findViewById(R.id.cb_is_checked_all);
		
		list.setAdapter(adapter);
		
		downloadLayout.setOnClickListener(this);
		isCheckingAll.setOnClickListener(this);
		checkDate.setOnClickListener(this);
		download.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_download:
		case R.id.rl_download_layout:
			
			// dataList can end in a null entry appended after the search results, so entries are
			// null-checked.
			for(int i = 0; i < dataList.size(); i++){
				H264_DVR_FILE_DATA data = dataList.get(i);
				if(data != null && data.isChecked) {
					popData(i, data);
				}
			}
			if(!isDownloading)
				download();
			break;
		case R.id.ib_check_date:
			dpd.show();
			break;
		case R.id.cb_is_checked_all:
			if(adapter != null){

				adapter.selectedAll(isCheckingAll.isChecked());
			}
			break;
		}
	}
	
	private void search(){
		APP.ShowProgess(R.string.Wait);
		if(isCheckingAll != null)
			isCheckingAll.setChecked(false);
		// The result is handled in OnFunSDKResult under message 5101.
		FunSDK.DevFindFile(userId, DataCenter.Instance().strOptDevID,
				G.ObjToBytes(findInfo), 999, 3000, 0);
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		super.OnFunSDKResult(msg, ex);
		
		if(msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			return 0;
		}

		switch(msg.what){
		case 5101: // device file search result, arg1 is the number of files
			// The list is cleared before filling, so a new search never mixes with old results;
			// zero files leaves it empty and shows a toast.
			dataList.clear();
			H264_DVR_FILE_DATA[] enumData;
			if (msg.arg1 == 0) {
				adapter.notifyDataSetChanged();
				Toast.makeText(activity,
						activity.getString(R.string.Video_Not_Found), 
						Toast.LENGTH_SHORT).show();
			}
            
            if(msg.arg1 > 0) {
            	// The array is filled with empty objects first, because BytesToObj writes into
            	// existing instances from pData.
            	enumData = new H264_DVR_FILE_DATA[msg.arg1];
            	
            	for(int i = 0; i < enumData.length; i++){
            		enumData[i] = new H264_DVR_FILE_DATA();
            	}
            	G.BytesToObj(enumData, ex.pData);

            	for(int i = 0; i < enumData.length; i++){
            		dataList.add(enumData[i]);
            	}
            	// A null is appended after the files: 3 files give a dataList of size 4.
            	dataList.add(null);
            	adapter.notifyDataSetChanged();
            }
            break;
		}
		return 0;
	}
	
	private void popData(int seq, H264_DVR_FILE_DATA data){
		// Skips a file whose final name already exists in the video folder, or that is the current
		// entry or already queued, so each file is queued at most once; seq is the file's index in
		// dataList.
		if(MyUtils.isFileExists(Config.PATH_VIDEO + "/" + MyUtils.getDownloadFileNameByData(data)) > 0){
			Toast.makeText(activity, activity.getString(R.string.File_Exists), Toast.LENGTH_SHORT).show();
			return;
		}
		
		DownloadByFileListEntity entity = new DownloadByFileListEntity(seq, data);
		if(entity.equals(activity.getCurrentEntity()))
			return;
		for(DownloadByFileListEntity e : downloadQueue){
			if(e.equals(entity)){
				return;
			}
		}
		downloadQueue.offer(entity);
		Toast.makeText(activity, activity.getString(R.string.Joined_To_Download_Queue), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void updateView(Message msg, int position) {
		if(dataList != null && dataList.size() > 0) {
				// Percent is arg2 of arg1, for example 300 of 1200 gives 25.0. It is written both
				// to the row at position and to the DataCenter copy of the current download.
				double pos = msg.arg2*100.0/msg.arg1;
				H264_DVR_FILE_DATA data = dataList.get(position);
                data.currentPos = pos;
                DataCenter.Instance().currentDownloadData.currentPos = pos;
                adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownloadComplete() {
		// The partial file has a "tmp" prefix; it is renamed to the path from getFilePath, and
		// that path is reported.
		String fileName = Config.PATH_VIDEO + "/" 
				+ MyUtils.getDownloadFileNameByData(DataCenter.Instance().currentDownloadData, "tmp");
		File file = new File(fileName);
		currentFileName = getFilePath(DataCenter.Instance().currentDownloadData);
		File newFile = new File(currentFileName);
    	file.renameTo(newFile);

        update.onUpdateVideoFile(1, currentFileName);
	}
	
	@Override
	public void onDownloadFailed() {
		
	}
	
	@Override
	public void onDownloadStart() {
		// Refreshes the rows so the started download's state is shown.
		adapter.notifyDataSetChanged();
	}

}
