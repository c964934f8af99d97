/*
 * Lists WiFiDevice entries as rows of item_found_device, with the name text set to the SSID and
 * the info text to the MAC. The caller's list is kept, not copied, so changes show once the
 * adapter is notified.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.hyt.R;
import com.mobile.hyt.entity.WiFiDevice;

import java.util.List;

/** The devices' own access points DirectLinkActivity found: one row of SSID and MAC each. */
public class DirectLinkAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<WiFiDevice> list;

	public DirectLinkAdapter(Context context, List<WiFiDevice> list) {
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
		// The position doubles as the id, so ids do not stay stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is given; both texts are reset on every call, so a
		// recycled row never shows an old device.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_found_device, parent, false);
		}
		WiFiDevice dev = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_found_device_name)).setText(dev.ssid);
		((TextView) convertView.findViewById(R.id.tv_found_device_info)).setText(dev.mac);
		return convertView;
	}
}
