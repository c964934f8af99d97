/*
 * Lists the alarm push records of one device, given by serial number, for one chosen day and
 * channel. The caller passes "sn_val" and "channel_val". A serial that fails the checks closes the
 * screen. The query is sent to MpsClient with today's date and channel -1, and again each time the
 * date/number picker confirms a choice. The reply arrives in OnFunSDKResult as message 6003, where
 * each JSON record becomes an AlarmInfo. The list is then reversed and ends with a null row.
 * Tapping a record that has a picture opens PushResultPictureActivity with its ID and the serial.
 */
package com.mobile.hyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ;
import com.lib.MsgContent;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.PushResultAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.entity.AlarmInfo;
import com.mobile.hyt.slidedatetimepicker.SlideDateNumberListener;
import com.mobile.hyt.slidedatetimepicker.SlideDateNumberPicker;
import com.mobile.hyt.utils.MyUtils;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushResultActivity extends BaseActivity {
	private ImageView back;
	private RelativeLayout checkVal;
	private TextView tvDate;
	private TextView tvChannel;
	private ListView resultList;
	
	private String sn;
	private int totalChannel;
	/**
	 * Channel sent with the query, equal to the picker position minus one; it starts at -1, so the
	 * label shows searchChannel + 1.
	 */
	private int searchChannel;
	
	private Date searchDate;
	private SlideDateNumberPicker picker;
	private XPMS_SEARCH_ALARMINFO_REQ info;
	
	private BaseAdapter mAdapter;
	private List<AlarmInfo> list;
	

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		sn = getIntent().getCharSequenceExtra("sn_val").toString();
		totalChannel = getIntent().getIntExtra("channel_val", -1);
		if (!MyUtils.isEmpty(sn) && MyUtils.isSn(sn)) {
			setContentView(R.layout.activity_push_result);
			
			// Order matters: initData needs the views bound by initLayout, and getPushData reads
			// the searchDate that initData sets.
			initLayout();
			initData();
			initListener();
			
			getPushData(searchDate, searchChannel);
			
			MyEyeApplication.getInstance().addActivity(this);
		} else {
			finish();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows a progress dialog the user cannot cancel; OnFunSDKResult hides it when the reply
	 * comes.
	 */
	private void getPushData(Date date, int channel) {
		APP.SetCurActive(this);
		APP.setProgressCancelable(false);
		APP.ShowProgess(R.string.Waiting2);
		info = new XPMS_SEARCH_ALARMINFO_REQ();
		G.SetValue(info.st_00_Uuid, sn);
		initSearchInfo(info, searchDate, channel);
		info.st_06_Number = 0;
		// The request is serialized to bytes, and the reply is delivered asynchronously to
		// OnFunSDKResult for this activity's id.
		MpsClient.SearchAlarmInfo(GetId(), G.ObjToBytes(info), 0);
	}
	
	/**
	 * Builds a whole-day range from 00:00:00 to 23:59:59 on the given date. Calendar.MONTH is
	 * zero-based, so March reads as 2 and is stored as 3.
	 */
	private void initSearchInfo(XPMS_SEARCH_ALARMINFO_REQ info, Date date, int channel) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		//----------------开始时间----------------------------------	
		info.st_02_StarTime.st_0_year = c.get(Calendar.YEAR);
		info.st_02_StarTime.st_1_month = c.get(Calendar.MONTH)+1;
		info.st_02_StarTime.st_2_day = c.get(Calendar.DAY_OF_MONTH);
		info.st_02_StarTime.st_4_hour = 0;
		info.st_02_StarTime.st_5_minute = 0;
		info.st_02_StarTime.st_6_second = 0;
		
		//----------------结束时间----------------------------------	
		info.st_03_EndTime.st_0_year =c.get(Calendar.YEAR);
		info.st_03_EndTime.st_1_month =c.get(Calendar.MONTH)+1;
		info.st_03_EndTime.st_2_day = c.get(Calendar.DAY_OF_MONTH);
		info.st_03_EndTime.st_4_hour =23;
		info.st_03_EndTime.st_5_minute =59;
		info.st_03_EndTime.st_6_second =59;

		info.st_04_Channel =channel;

	}

	private void initLayout() {
		back = (ImageView) findViewById(R.id.iv_push_result_back_btn);
		resultList = (ListView) findViewById(R.id.lv_push_result);
		checkVal = (RelativeLayout) findViewById(R.id.rl_push_result_check_val);
		tvDate = (TextView) findViewById(R.id.tv_push_result_check_date);
		tvChannel = (TextView) findViewById(R.id.tv_push_result_check_channel);
		
		// Picker numbers run from 0 to totalChannel + 1. The max date is today, so no future day
		// can be picked.
		picker =  new SlideDateNumberPicker.Builder(getSupportFragmentManager())
		.setInitialNum(0)
		.setMinNum(0)
		.setMaxNum(totalChannel + 1)
		.setInitialDate(new Date())
	    .setMaxDate(new Date())
		.setListener(new SlideDateNumberListener() {
			
			@Override
			public void onSuccess(Date date, int position) {
				//设置查询时间和频道
				searchDate = date;
				// Position 0 maps to channel -1 and position 3 to channel 2, matching the label's
				// searchChannel + 1.
				searchChannel = position - 1;
				
				// The labels are not changed here; they update only when the reply succeeds.
				getPushData(searchDate, searchChannel);
			}
			
			@Override
			public void onFailed() {
			}
		}).build();
	}

	private void initData() {
		searchDate = new Date();
		searchChannel = -1;
		
		list = new ArrayList<AlarmInfo>();
		
		mAdapter = new PushResultAdapter(this, list);
		resultList.setAdapter(mAdapter);
		
		tvDate.setText(MyUtils.date2Str("yyyy/MM/dd", searchDate));
		tvChannel.setText(new StringBuilder().append(getString(R.string.Channel2)).append(searchChannel + 1).toString());
	}

	private void initListener() {
		back.setOnClickListener(this);
		checkVal.setOnClickListener(this);
		
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AlarmInfo info = list.get(position);
				// The last row is the null placeholder added after the results, so taps on it are
				// ignored.
				if (position != list.size() - 1) {
					if (info.getPicSize() <= 0) {
						Toast.makeText(PushResultActivity.this, R.string.No_Push_Pic, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(PushResultActivity.this, PushResultPictureActivity.class);
						// Passes the record ID, not the row position, under the keys that
						// PushResultPictureActivity reads.
						intent.putExtra("current", info.getId());
						intent.putExtra("current_sn", sn);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.iv_push_result_back_btn:
			this.finish();
			break;
		case R.id.rl_push_result_check_val:
			picker.show();
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Hides the progress dialog for every reply, including errors.
		APP.HideProgess();
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
		} else {
			switch (msg.what) {
			case 6003:
				// The picker date and labels are refreshed only on success, so a failed query
				// leaves the previous day and channel shown.
				picker.setInitialDate(searchDate);
				tvDate.setText(MyUtils.date2Str("yyyy/MM/dd", searchDate));
				tvChannel.setText(new StringBuilder().append(getString(R.string.Channel2)).append(searchChannel + 1).toString());
				if (list != null && list.size() > 0) {
					list.clear();
				}
				JSONObject obj = null;
				int pointIndex = 0;
				// A one-element array used as an out-parameter: each G.ArrayToString call reads
				// one string from pData at pointIndex and writes the next offset here; ex.arg3
				// gives the count.
				int[] nNext = {0};
				for (int i = 0; i < ex.arg3; i++) {
					String ret = G.ArrayToString(ex.pData, pointIndex, nNext);
					pointIndex = nNext[0];
					
					obj = null;
					try {
						obj = new JSONObject(ret);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// Records that are not valid JSON, or that have no AlarmInfo object, are
					// skipped, so the list can hold fewer than ex.arg3 entries.
					if (obj == null) {
						continue;
					}
					
					JSONObject alarm = obj.optJSONObject("AlarmInfo");
					if (alarm == null) {
						continue;
					}
					
					// The opt getters return 0 or an empty string when a key is missing, so
					// partial records still produce an AlarmInfo.
					int id = obj.optInt("ID");
					int channel = alarm.optInt("Channel");
					String event = alarm.optString("Event");
					String startTime = alarm.optString("StartTime");
					String status = alarm.optString("Status");
					long picSize = obj.optLong("picSize");
					
					AlarmInfo info = new AlarmInfo(id, channel, event, startTime, status, picSize);
					
					list.add(info);
				}
				
				// Reverses the order in which records arrived from the reply.
				Collections.reverse(list);
				
				if (list.size() > 0) {
					// The null row is added only when there are results; an empty reply leaves the
					// list empty.
					list.add(null);
				}
				
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
		return 0;
	}
}
