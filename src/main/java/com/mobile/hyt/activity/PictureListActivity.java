/*
 * Shows a set of local image files as swipeable full-screen pages. The caller supplies a bundle
 * under "values" holding the path list and a zero-based start index. One ImageView is built per
 * path, with a zoom attacher whose single tap closes the screen, and the views are paged by a
 * ViewPager. A one-based "n/total" counter follows page changes. The share button sends the
 * current file through the system chooser. A null or empty list closes the activity at once.
 */
package com.mobile.hyt.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.BannerAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.utils.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureListActivity extends BaseActivity{
	private ViewPager list;
	private ImageView share;
	private RelativeLayout mainLayout;
	private TextView current;
	private List<String> imgList;
	private BannerAdapter imgAdapter;
	/**
	 * Zero-based index of the page on screen; onPageSelected keeps it current and the share action
	 * reads it.
	 */
	private int imgCurrent;
	private Bundle values;
	/**
	 * Reassigned on each loop pass, so the field ends up holding the last image's attacher; each
	 * tap listener is set before the next reassignment.
	 */
	private PhotoViewAttacher mAttacher;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_picture_list);
		mainLayout = (RelativeLayout) findViewById(R.id.rl_pic_list_layout);
		share = (ImageView) findViewById(R.id.iv_pic_list_share);
		current = (TextView) findViewById(R.id.tv_pic_list_current);
		list = (ViewPager) findViewById(R.id.vp_pic_list_list);
		
		values = getIntent().getBundleExtra("values");
		imgList = values.getStringArrayList("imgList");
		imgCurrent = values.getInt("imgCurrent");

		if (imgList != null && imgList.size() > 0) {
			
			ArrayList<ImageView> images = new ArrayList<ImageView>();
			for (String path : imgList) {
				ImageView image = new ImageView(this);
				
				// The String constructor of BitmapDrawable decodes the file at this path.
				image.setImageDrawable(new BitmapDrawable(path));
				
				//添加单击手势监听
				mAttacher = new PhotoViewAttacher(image);
				mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						finish();
					}
				});
				images.add(image);
			}
			
			imgAdapter = new BannerAdapter(images);
			list.setAdapter(imgAdapter);
			// Must follow setAdapter, because the pager can only jump to a page once it has pages.
			list.setCurrentItem(imgCurrent);
			
			// One-based counter, for example imgCurrent 2 with five paths gives "3/5".
			current.setText(new StringBuilder().append(imgCurrent + 1).append("/").append(imgList.size()).toString());
			
			list.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					imgCurrent = position;
					current.setText(new StringBuilder().append(imgCurrent + 1).append("/").append(imgList.size()).toString());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}

				@Override
				public void onPageScrollStateChanged(int arg0) {}
			});
			
			mainLayout.setOnClickListener(this);
			list.setOnClickListener(this);
			share.setOnClickListener(this);
			
			// Registered with the application only when there were images to show.
			MyEyeApplication.getInstance().addActivity(this);
		} else {
			finish();
		}
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.rl_pic_list_layout:
			finish();
			break;
		case R.id.iv_pic_list_share:
			// Uses the index kept in sync by onPageSelected, so the page on screen is the one
			// shared.
			String path = imgList.get(imgCurrent);
			if (!MyUtils.isEmpty(path)) {
				Intent intent = new Intent(Intent.ACTION_SEND);
		        intent.setType("image/*");
		        File f = new File(path);
		        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		        Uri uri = Uri.fromFile(f);
		        intent.putExtra(Intent.EXTRA_STREAM, uri);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(Intent.createChooser(intent, getTitle()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

}
