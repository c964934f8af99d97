/*
 * Hosts a two-page ViewPager for downloads, with a file-list page at index 0 and a by-date page at
 * index 1. Two buttons jump between the pages, and onPageSelected repaints their backgrounds so
 * that the shown page's button looks selected. Both fragments receive one shared listener, which
 * sends each download event back to the fragment that owns it, chosen by the sign of the identify
 * value. The listener has to be built before the fragments are constructed, and the fragments
 * before the adapter is set.
 */
package com.mobile.hyt.setting;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.AddDeviceAdapter;
import com.mobile.hyt.entity.DownloadByFileListEntity;
import com.mobile.hyt.fragment.DownloadByDateFragment;
import com.mobile.hyt.fragment.DownloadByFileListFragment;
import com.mobile.hyt.fragment.DownloadFragment;

import java.util.ArrayList;
import java.util.List;

public class DevDownloadActivity extends DevConfigBase {

	private Button snBtn;//文件列表
	private Button ipBtn;//时间查找
	private ViewPager downloadVp;

	private TextView save;
	/**
	 * Created in initListener and handed to both fragments, so each fragment reports through the
	 * same router.
	 */
	private DownloadFragment.OnDownloadListener downloadListener;
	private DownloadByFileListFragment downloadByFileListFragment;
	private DownloadByDateFragment downloadByDateFragment;
	/**
	 * Written and read only through the public accessors below; nothing in this class reads it
	 * itself.
	 */
	private int downloadReturnVal;
	private DownloadByFileListEntity currentEntity;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dev_download);
		initView();
		initListener();
		// initListener has already assigned downloadListener here; built before it, both fragments
		// would get null.
		downloadByFileListFragment = new DownloadByFileListFragment(downloadListener);
		downloadByDateFragment = new DownloadByDateFragment(downloadListener);
		initData();
		MyEyeApplication.getInstance().addActivity(this);
	}

	private void initView() {
		save = (TextView)findViewById(R.id.iv_dev_video_setting_save_btn);
		snBtn = (Button)findViewById(R.id.sn_btn);
		ipBtn = (Button)findViewById(R.id.ip_btn);
		downloadVp = (ViewPager)findViewById(R.id.vp_add_device);
		SetTitle(R.string.Download);
		save.setVisibility(View.GONE);
		snBtn.setText(R.string.fileListButtonTitle);
		ipBtn.setText(R.string.timeListButtonTitle);
	}

	/**
	 * The order of the list fixes the page indices that OnClicked and onPageSelected rely on: 0 is
	 * the file list and 1 is by date.
	 */
	private void initData() {
		List<Fragment> downloadFragments = new ArrayList<Fragment>();
		downloadFragments.add(downloadByFileListFragment);
		downloadFragments.add(downloadByDateFragment);
		downloadVp.setAdapter(new AddDeviceAdapter(getSupportFragmentManager(), downloadFragments));
	}

	private void initListener() {
		snBtn.setOnClickListener(this);
		ipBtn.setOnClickListener(this);
		downloadVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 is the file-list page, so every other index highlights the time button.
				setCheckedTitle(arg0 == 0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Negative positions belong to the by-date page, the rest to the file list page
		downloadListener = new DownloadFragment.OnDownloadListener() {

			@Override
			public void onDownloadStart(int identify) {
				if(identify < 0){
					downloadByDateFragment.onDownloadStart();
				}else{
					downloadByFileListFragment.onDownloadStart();
				}
			}

			@Override
			public void onDownloadFailed(int identify) {
				if(identify < 0){
					downloadByDateFragment.onDownloadFailed();
				}else{
					downloadByFileListFragment.onDownloadFailed();
				}
			}

			@Override
			public void onDownloadComplete(int identify) {
				if(identify < 0){
					downloadByDateFragment.onDownloadComplete();
				}else{
					downloadByFileListFragment.onDownloadComplete();
				}
			}

			@Override
			public void onDownloading(Message msg, int identify) {
				// The progress message and identify are passed through unchanged, so the fragment
				// can tell which of its downloads moved.
				if(identify >= 0){
					downloadByFileListFragment.updateView(msg, identify);
				}else{
					downloadByDateFragment.updateView(msg, identify);
				}
			}

		};
	}

	@Override
	public void GetConfig() {
		super.GetConfig();
	}

	@Override
	public int UpdataUI(boolean bCheck) {
		return 0;
	}

	@Override
	public void OnClicked(int id) {
		super.OnClicked(id);
		switch (id) {
		case R.id.sn_btn:
			downloadVp.setCurrentItem(0);
			break;
		case R.id.ip_btn:
			downloadVp.setCurrentItem(1);
			break;
		}
	}


	/**
	 * true marks the file-list button as selected and the time button as unselected; false does
	 * the reverse.
	 */
	private void setCheckedTitle(boolean isByFileList){
		if(isByFileList){
			ipBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
			snBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_selected));
		}else{
			snBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
			ipBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ip_serial_selected));
		}
	}

	public int getDownloadReturnVal() {
		return downloadReturnVal;
	}

	public void setDownloadReturnVal(int downloadReturnVal) {
		this.downloadReturnVal = downloadReturnVal;
	}

	public DownloadByFileListEntity getCurrentEntity() {
		return currentEntity;
	}

	public void setCurrentEntity(DownloadByFileListEntity currentEntity) {
		this.currentEntity = currentEntity;
	}

}
