/*
 * Searches for devices and lists each one found, so the user can pick one to add. Creation wires
 * up the list, then calls FunSDK.DevSearchDevice; results come back in OnFunSDKResult, which
 * decodes them into the shared list and refreshes the adapter. Pull to refresh runs the same
 * search, and tapping a row opens AddDeviceBySearchActivity with that device.
 */
package com.mobile.hyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.SearchDeviceResultAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.view.MyListView;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;

public class SearchDeviceResultActivity extends BaseActivity {
	private ImageView back;
	private MyListView result;

	private List<SDK_CONFIG_NET_COMMON_V2> list;
	private SearchDeviceResultAdapter adapter;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_device_result);

		initView();
		initListener();
		initData();
		MyEyeApplication.getInstance().addActivity(this);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.iv_back_btn);
		result = (MyListView) findViewById(R.id.pslv_search_result);
		// Only pull-to-refresh is on; load-more is off.
		result.setPullLoadEnable(false);
		result.setPullRefreshEnable(true);
	}

	private void initData() {
		list = new ArrayList<>();
		adapter = new SearchDeviceResultAdapter(this, list);
		result.setAdapter(adapter);
		searchDevice();
	}

	private void initListener() {
		back.setOnClickListener(this);
		result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions run one ahead of list indexes, so position 1 maps to the first
				// device.
				SDK_CONFIG_NET_COMMON_V2 com = list.get(position - 1);
				Intent intent = new Intent(SearchDeviceResultActivity.this,
						AddDeviceBySearchActivity.class);
				Bundle bundle = new Bundle();
				// The device goes into a Bundle under obj, and the Bundle goes into the extra
				// value.
				bundle.putSerializable("obj", com);
				intent.putExtra("value", bundle);
				startActivity(intent);
			}
		});
		result.setXListViewListener(new MyListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Results arrive later in OnFunSDKResult, so this only redraws the current rows;
				// the list is not cleared, so devices already found stay.
				searchDevice();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void searchDevice() {
		APP.setProgressCancelable(false);
		APP.ShowProgess(R.string.loading);
		FunSDK.DevSearchDevice(GetId(), 0, 0);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.iv_back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Any negative result, whatever the message, hides the progress dialog, ends a running
		// refresh and shows the SDK error.
		if (msg.arg1 < 0) {
			APP.HideProgess();
			if (result != null && result.isRefresh()) {
				result.stopRefresh();
			}
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
		} else {
			switch (msg.what) {
			case 5126:
				// arg2 holds the device count; the array is filled with fresh objects before
				// G.BytesToObj decodes pData into them.
				int length = msg.arg2;
				if (length != 0) {
					SDK_CONFIG_NET_COMMON_V2[] searchResult = new SDK_CONFIG_NET_COMMON_V2[length];
					for (int i = 0; i < searchResult.length; i++) {
						searchResult[i] = new SDK_CONFIG_NET_COMMON_V2();
					}
					G.BytesToObj(searchResult, ex.pData);
					for (SDK_CONFIG_NET_COMMON_V2 com : searchResult) {
						// Devices the list's contains check already finds are skipped, so repeated
						// searches add no duplicate rows.
						if (!list.contains(com)) {
							list.add(com);
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.No_device, Toast.LENGTH_SHORT)
							.show();
				}
				if (result != null && result.isRefresh()) {
					result.stopRefresh();
				}
				APP.HideProgess();
				break;
			default:
				break;
			}
		}
		return 0;
	}

}
