/*
 * Shows the full alarm picture for one push record. The caller passes the record ID under
 * "current" and the device serial under "current_sn". The local folder is created if absent, a
 * target path "<folder>/<ID>.jpg" is built, and the picture request is sent with that path while a
 * spinner is shown. Reply 6004 hides the spinner and decodes the file named in ex.str, with
 * tap-to-close zoom. Any error reply closes the screen, as does a click on the layout, image or
 * spinner.
 */
package com.mobile.hyt.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.basic.G;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.utils.MyUtils;
import com.ui.base.APP;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PushResultPictureActivity extends BaseActivity {
	private ProgressBar loading;
	private RelativeLayout mainLayout;
	private ImageView image;
	private String path;
	/**
	 * Alarm record ID from the list screen, not a position; it also names the local file.
	 */
	private int imgCurrent;
	private String sn;
	private PhotoViewAttacher mAttacher;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qrcode);
		
		mainLayout = (RelativeLayout) findViewById(R.id.rl_qrcode_layout);
		image = (ImageView) findViewById(R.id.iv_qrcode);
		loading = (ProgressBar) findViewById(R.id.pb_qrcode);
		
		//获取传过来的图片id和序列号
		imgCurrent = getIntent().getIntExtra("current", -1);
		sn = getIntent().getStringExtra("current_sn");
		// -1 is the default when the "current" extra is absent.
		if (imgCurrent < 0) {
			finish();
			return;
		}
		
		//检查文件夹是否存在
		File pack = new File(Config.PATH_PUSH_PHOTO);
		if (!pack.exists()) {
			pack.mkdirs();
		}
		// For example, ID 57 gives PATH_PUSH_PHOTO + "/57.jpg".
		path = new StringBuilder().append(Config.PATH_PUSH_PHOTO).append("/").append(imgCurrent).append(".jpg").toString();
		loading.setVisibility(View.VISIBLE);
		image.setVisibility(View.GONE);
		//向SDK请求大图
		XPMS_SEARCH_ALARMPIC_REQ info = new XPMS_SEARCH_ALARMPIC_REQ();
		G.SetValue(info.st_0_Uuid, sn);
		info.st_2_ID = imgCurrent;
		// The local path travels with the request; the reply's ex.str is later decoded as a file
		// path.
		MpsClient.SearchAlarmPic(GetId(), path, G.ObjToBytes(info), 0);
		
		mainLayout.setOnClickListener(this);
		image.setOnClickListener(this);
		loading.setOnClickListener(this);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.rl_qrcode_layout:
		case R.id.iv_qrcode:
		case R.id.pb_qrcode:
			finish();
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			finish();
		} else {
			switch (msg.what) {
			case 6004:
				loading.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				// With an empty ex.str the spinner is still hidden and the ImageView is shown with
				// no picture.
				if (MyUtils.notEmpty(ex.str)) {
					image.setImageDrawable(new BitmapDrawable(ex.str));
					//添加单击手势监听
					mAttacher = new PhotoViewAttacher(image);
					mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
						@Override
						public void onViewTap(View view, float x, float y) {
							finish();
						}
					});
				}
				break;
			}
		}
		return 0;
	}

}
