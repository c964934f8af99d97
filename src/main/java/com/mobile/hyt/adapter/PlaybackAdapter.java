/*
 * Builds each cell view once with timeUnit equal-weight child views, then on every bind sets the
 * time label and colours each child from the nibble for that minute. Recycled cells keep their
 * children, which works because the unit count is fixed for the adapter's life.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.hyt.R;

import java.util.List;
import java.util.Map;

/**
 * Cells of the remote playback timeline, count of them per screen width. A cell shows its "time"
 * label over a bar of timeUnit minutes; "data" holds a record type per minute, a nibble each (high
 * nibble first). Type 0 leaves the minute empty, 1 (plain recording) is drawn blue, any other type
 * (an alarm's recording) red. Maps without keys are blank padding cells.
 */
public class PlaybackAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList;
	private int mCellWidth;
	private int mTimeUnit;

	public PlaybackAdapter(Context context, List<Map<String, Object>> list,
			int screenWidth, int count, int timeUnit) {
		mContext = context;
		mList = list;
		// Integer division: a 1080-pixel screen with 7 cells gives 154-pixel cells, leaving 2
		// pixels over.
		mCellWidth = screenWidth / count;
		mTimeUnit = timeUnit;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_playback, parent, false);
			// The layout params come from the parent passed to inflate, so the width can be set
			// before the row is attached.
			convertView.getLayoutParams().width = mCellWidth;
			LinearLayout bar = (LinearLayout) convertView.findViewById(R.id.ll_record);
			for (int i = 0; i < mTimeUnit; i++) {
				bar.addView(new View(mContext), new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1));
			}
		}
		Map<String, Object> item = mList.get(position);
		Object time = item.get("time");
		((TextView) convertView.findViewById(R.id.tv_time)).setText(time == null ? ""
				: time.toString());
		char[] data = (char[]) item.get("data");
		LinearLayout bar = (LinearLayout) convertView.findViewById(R.id.ll_record);
		for (int i = 0; i < mTimeUnit; i++) {
			// Minute i reads char i/2, the high nibble when i is even: for 0x12, minute 0 is type
			// 1 (blue) and minute 1 is type 2 (red). data needs at least (timeUnit+1)/2 entries.
			int type = data == null ? 0 : (data[i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0xF;
			bar.getChildAt(i).setBackgroundResource(type == 0 ? R.color.transparent
					: type == 1 ? R.color.holo_blue_light : R.color.holo_red_light);
		}
		return convertView;
	}
}
