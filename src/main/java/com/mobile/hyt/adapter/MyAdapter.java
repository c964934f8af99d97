/*
 * Supplies the rows of a one-column list whose labels come from Config string-resource arrays,
 * picked by a mode set with setType: mode 0 shows wndnums_string_id entries and mode 1 shows
 * videotype_id entries. setCount reads the mode to turn its argument into a row count, so setType
 * has to be called first. The row count starts at 1.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mobile.hyt.R;
import com.mobile.hyt.config.Config;

public class MyAdapter extends BaseAdapter {
	
	private int mType;
	private LayoutInflater inflater;
	private Context context;
	private int mCount;
	public MyAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
		mCount = 1;
	}
	public void setType(int type) {
		mType = type;
	}
	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.wndnumslist, null);
			holder = new ViewHolder();
			holder.wndnumstv = (TextView) convertView.findViewById(R.id.wndnums);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position indexes the Config array directly, so the row count must not exceed that
		// array's length. Any mode other than 0 or 1 leaves whatever text the row already had.
		switch (mType) {
		case 0:
			holder.wndnumstv.setText(context.getString(Config.wndnums_string_id[position]));
			break;
        case 1:
            holder.wndnumstv.setText(context.getString(Config.videotype_id[position]));
            break;

		}
		
		return convertView;
	}
	public void setCount(int count) {
		// Mode 0 takes the truncated square root: 9 gives 3, 16 gives 4, 10 gives 3. A count of
		// zero or less keeps the previous value. Mode 1 uses the count as given, and other modes
		// ignore it.
		switch (mType) {
		case 0:
			// 窗口数为平方数，取边长
			if (count > 0) {
				mCount = (int) Math.sqrt(count);
			}
			break;
        case 1:
            mCount = count;
            break;

		}
	}
	
	class ViewHolder {
		TextView wndnumstv;
	}
}
