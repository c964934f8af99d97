/*
 * Binds a list of alarm records to reusable rows of `item_push_result`, keeping each row's child
 * views in a `ViewHolder` stored as the row's tag. Each bind fills the id, the time-of-day part of
 * the start time, the event and the status. Event and status go through string resources when a
 * mapping exists. A photo named after the record id in `Config.PATH_PUSH_PHOTO` is shown when
 * present; otherwise the placeholder bitmap decoded once in the constructor is shown if the record
 * reports a picture size.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.mobile.hyt.R;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.entity.AlarmInfo;
import com.mobile.hyt.utils.Define;
import com.mobile.hyt.utils.MyUtils;

import java.io.File;
import java.util.List;

public class PushResultAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<AlarmInfo> list;
	/**
	 * Decoded once per adapter and shared by every row that has a picture size but no photo file
	 * on disk.
	 */
	private Bitmap bitmap;
	public PushResultAdapter(Context context, List<AlarmInfo> list){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.bg);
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
		// Ids are plain positions, so an id does not follow its record when the list changes.
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup viewgroup) {
		ViewHolder holder;
		final AlarmInfo info = list.get(pos);
		// Rows are inflated and searched only when there is no recycled view; recycled rows get
		// their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_push_result, viewgroup, false);
			holder = new ViewHolder();
			holder.baseLayout = (RelativeLayout) convertView.findViewById(R.id.rl_push_result_layout);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_push_result_checked);
			holder.id = (TextView) convertView.findViewById(R.id.tv_push_result_id);
			holder.time = (TextView) convertView.findViewById(R.id.tv_push_result_time);
			holder.event = (TextView) convertView.findViewById(R.id.tv_push_result_event);
			holder.status = (TextView) convertView.findViewById(R.id.tv_push_result_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset for every bind so a recycled row never keeps the previous record's time. The start
		// time is split on spaces and the second piece is kept: "X 14:22:10" gives "14:22:10", and
		// a value with no space leaves the field empty.
		String time = "";
		if(info != null){
			holder.baseLayout.setVisibility(View.VISIBLE);
			if(MyUtils.notEmpty(info.getStartTime()) && info.getStartTime().split(" ").length > 1){
				time = info.getStartTime().split(" ")[1];
			}
			holder.time.setText(time);
			holder.id.setText(String.valueOf(info.getId()));
			if(MyUtils.isEmpty(info.getEvent())){
				holder.event.setVisibility(View.GONE);
			}else{
				holder.event.setVisibility(View.VISIBLE);
				// A result of 0 means the event has no string resource, so the raw event text is
				// shown.
				int strid = Define.getPushEventStrId(info.getEvent());
				if(strid !=0)
					holder.event.setText(context.getString(strid));
				else
					holder.event.setText(info.getEvent());
			}
			if(MyUtils.isEmpty(info.getStatus())){
				holder.status.setVisibility(View.GONE);
			}else{
				holder.status.setVisibility(View.VISIBLE);
				// Only the exact values "Start" and "Stop" are localized; any other status is
				// shown as stored.
				if(info.getStatus().equals("Start"))
					holder.status.setText(context.getString(R.string.Start));
				else if(info.getStatus().equals("Stop"))
					holder.status.setText(context.getString(R.string.Stop));
				else
					holder.status.setText(info.getStatus());
			}
			String imagepath = Config.PATH_PUSH_PHOTO+"/" + info.getId() + ".jpg";

			// Order of choice: a photo file on disk, then the placeholder when `getPicSize()` is
			// above 0, else the image is hidden.
			if(new File(imagepath).exists()){
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageDrawable(new BitmapDrawable(imagepath));
			}else if(info.getPicSize() > 0){
				holder.image.setVisibility(View.VISIBLE);
				holder.image.setImageBitmap(bitmap);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			
		}else{
			// `INVISIBLE` rather than `GONE` keeps the row's space for a null entry while hiding
			// its content.
			holder.baseLayout.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	class ViewHolder {
		RelativeLayout baseLayout;
		ImageView image;
		TextView id;
		TextView time;
		TextView event;
		TextView status;
	}
	
}
