/*
 * Feeds the sliding menu list with one text row per map, showing the map's "title" value in a
 * fixed dark grey. The first row view created for position 0 is stored as a tag on the given list
 * view for use elsewhere.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.hyt.R;

import java.util.List;
import java.util.Map;

/**
 * 配置侧滑页面的List
 * 
 */
public class LeftAdapter extends BaseAdapter {
	private View listview;
	private List<Map<String, Object>> list;
	private Context mContext;
	private LayoutInflater inflater;

	public LeftAdapter(Context context, View listview,
			List<Map<String, Object>> list) {
		this.mContext = context;
		this.list = list;
		this.listview=listview;
		inflater = LayoutInflater.from(mContext);
	}

	

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(
					R.layout.listview_slidingmenu, null);
			holder = new ViewHolder();
			holder.titletv = (TextView) convertView.findViewById(R.id.txt_title);
			holder.titletv.setTextColor(Color.rgb(64, 64, 64));
			// Only a freshly inflated row for position 0 is stored; a recycled view bound to
			// position 0 does not replace the tag.
			if(position==0){listview.setTag(convertView);}
			convertView.setBackgroundColor(0);
			convertView.setTag(holder);
		}else{
			holder = ((ViewHolder) convertView.getTag());}

		// Each map must hold a non-null "title" value, since toString is called on it directly.
		holder.titletv.setText(list.get(position).get("title").toString());
		return convertView;
	}

	class ViewHolder {
		TextView titletv;
	}
}
