/*
 * Builds a device settings menu in which each row pairs a string title with an activity class, and
 * tapping a row opens that activity. AddItem appends rows to mlistItem, and a SimpleAdapter is
 * bound to that same list, so the order of the AddItem calls is the order of the rows. The remote
 * playback row is added only when the launching intent's flags are not 1. The back button finishes
 * the activity.
 */
package com.mobile.hyt.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lib.MsgContent;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.activity.RemotePlayBack;
import com.mobile.hyt.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DevSettingActivity extends BaseActivity {

    private ImageView back_btn;
	
	private ListView Devset_list;
	private SimpleAdapter mAdapter;
	/**
	 * Shared by the adapter, which displays it, and the click listener, which reads the target
	 * class from it. A row's index in this list is its list position.
	 */
	private  ArrayList<Map<String, Object>> mlistItem = null;
	
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.dev_setting);

		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		// Must exist before the adapter is built, because the adapter keeps this list and displays
		// later additions.
		mlistItem = new ArrayList<Map<String, Object>>();
		// 生成适配器，数组===》ListItem
		mAdapter = new SimpleAdapter(this, mlistItem, R.layout.more_list_items,
		new String[] { "MoreId" }, new int[] { R.id.text });

		Devset_list = (ListView) findViewById(R.id.DevSet_List);
		AddItem(R.string.Configure_Encoding, DevEncodeSettingActivity.class);
		AddItem(R.string.Configure_Video, DevVideoSettingActivity.class);
		AddItem(R.string.Configure_Alarm, DevAlarmSettingActivity.class);
		// When the intent's flags are exactly 1, the remote playback row is left out and the rows
		// after it move up one position.
		if (getIntent().getFlags() != 1) {
			AddItem(R.string.Remote_View, RemotePlayBack.class);
		}
		AddItem(R.string.Download, DevDownloadActivity.class);
		AddItem(R.string.About, DevAboutActivity.class);
		
		Devset_list.setAdapter(mAdapter);
 
		Devset_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent();
				// The cast holds because AddItem only stores HashMap rows. The position indexes
				// mlistItem directly, for example position 3 is Remote_View when it was added.
				HashMap<String, Object> item =  (HashMap<String, Object>) mlistItem
						.get(position);
				if(item == null ) return;
				
				Class<?> cl =  (Class<?>) item.get("Class");
				if(cl != null ){
					intent.setClass(DevSettingActivity.this, cl );
					startActivity(intent);
				}
			}

		});
		
		// 退出时需要
		MyEyeApplication.getInstance().addActivity(this);
	}

	/**
	 * Stores the resolved title under "MoreId", which the adapter maps to R.id.text. The class
	 * goes under "Class" for the click handler.
	 */
	void AddItem(int nTitleId, Class<?> cl  ) {

		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("MoreId", getString(nTitleId));
		item.put("Class", cl );
		mlistItem.add(item);
	}


	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.back_btn:
			finish();
		default:
			break;
		}
	}

}
