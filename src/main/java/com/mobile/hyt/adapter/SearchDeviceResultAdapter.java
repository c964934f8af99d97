/*
 * Rows from LAN search results on the shared item_found_device layout. Only the name text is set,
 * to the SerialNumber2 label followed by the serial number as G.ToString gives it. The list is
 * kept by reference, so results added later appear once the adapter is notified.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.hyt.R;

import java.util.List;

/** The devices a LAN search found: one row with the serial number each. */
public class SearchDeviceResultAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private final List<SDK_CONFIG_NET_COMMON_V2> list;

	public SearchDeviceResultAdapter(Context context, List<SDK_CONFIG_NET_COMMON_V2> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated only when no recycled row is offered; the name text is rewritten on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_found_device, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_found_device_name))
				.setText(context.getString(R.string.SerialNumber2) + G.ToString(list.get(position).st_14_sSn));
		return convertView;
	}
}
