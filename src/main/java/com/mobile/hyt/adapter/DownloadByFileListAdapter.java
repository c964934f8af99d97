/*
 * Binds a list of device recording entries to rows. Each row shows a square progress bar, the
 * recording's date and time range, its size and a selection checkbox. Download state for a row is
 * worked out on each bind from three places: a file with the derived name under Config.PATH_VIDEO,
 * the entry DataCenter reports as currently downloading, and DownloadFragment.downloadQueue. Null
 * entries render as blank rows. Row and checkbox clicks are passed to the registered
 * OnItemClickedListener only for entries not yet on disk. Selection lives in each entry's
 * isChecked field, so selectedAll and the listener's owner share state through the entries
 * themselves.
 */
package com.mobile.hyt.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.R;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.entity.DownloadByFileListEntity;
import com.mobile.hyt.fragment.DownloadFragment;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.PercentStyle;
import com.mobile.hyt.view.SquareProgressBar;

import java.util.List;

public class DownloadByFileListAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	/**
	 * Entries may be null. Such positions still count in getCount and bind as empty, unclickable
	 * rows.
	 */
	private List<H264_DVR_FILE_DATA> list;
	private OnItemClickedListener mOnItemClickedListener;
	private Activity activity;
	/**
	 * One PercentStyle instance is shared by the progress bars of every row.
	 */
	private PercentStyle style;

	public DownloadByFileListAdapter(Activity activity, List<H264_DVR_FILE_DATA> list)
	{
		this.activity = activity;
		this.list = list;
		inflater = activity.getLayoutInflater();
		style = new PercentStyle(Paint.Align.CENTER, 80, true);
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public class ViewHolder
	{
		public SquareProgressBar image;
		public TextView size;
		public TextView date;
		public TextView time;
		public ImageView checked;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Captured by the click listeners so they report the position this row was bound for.
		final int current = position;
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_download_by_file_list, parent, false);
			holder.image = (SquareProgressBar) convertView.findViewById(R.id.iv_file_list_image);
			holder.date = (TextView) convertView.findViewById(R.id.tv_file_list_date);
			holder.time = (TextView) convertView.findViewById(R.id.tv_file_list_time);
			holder.size = (TextView) convertView.findViewById(R.id.tv_file_list_size);
			holder.checked = (ImageView) convertView.findViewById(R.id.iv_file_list_checked);

			// Bar appearance is set once, when a row is first inflated; recycled rows keep it and
			// only get progress updated.
			holder.image.setImage(R.drawable.bg);
			holder.image.setWidth(8);
			holder.image.setClearOnHundred(true);
			holder.image.setColor("#C9C9C9");
			holder.image.drawOutline(true);
			holder.image.setPercentStyle(style);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		final H264_DVR_FILE_DATA data = list.get(position);
		// setVisibillity returns the flag it was given, so true here means a null entry whose
		// views are now hidden.
		boolean flag = setVisibillity(holder, data == null);
		if (!flag)
		{
			final String fileName = Config.PATH_VIDEO + "/" + MyUtils.getDownloadFileNameByData(data);
			// The result is treated as a size: above zero counts as already downloaded, and the
			// click listeners below capture it to ignore clicks on such rows.
			final long fileSize = MyUtils.isFileExists(fileName);

			boolean notDownloaded = true;
			// Already downloaded: full bar, checkbox disabled and cleared, and notDownloaded false so
			// the icon set below is not overwritten.
			if (fileSize > 0)
			{
				holder.image.showProgress(true);
				holder.image.setProgress(100);
				holder.checked.setEnabled(false);
				data.isChecked = false;
				holder.checked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_selected_noused));
				notDownloaded = false;
			} else if (DataCenter.Instance().currentDownloadData != null && DataCenter.Instance().currentDownloadData.equals(data) && DataCenter.Instance().currentDownloadData.isDownloading && DataCenter.Instance().currentDownloadData.currentPos > 0)
			{
				holder.image.showProgress(true);
				holder.checked.setEnabled(true);
				holder.image.setProgress(DataCenter.Instance().currentDownloadData.currentPos > 100 ? 100 : DataCenter.Instance().currentDownloadData.currentPos);
			} else
			{
				// Neither on disk nor active: the bar is shown only if the entry is waiting in the
				// download queue, and it shows zero progress.
				holder.image.showProgress(isInQueue(data));
				holder.image.setProgress(0);
				if (fileSize <= 0)
				{
					holder.checked.setEnabled(true);
				}
			}

			// Rows with a missing begin or end time hide date and time. setVisibillity makes them
			// visible again on the next bind of a recycled row.
			if (data.st_3_beginTime == null || data.st_4_endTime == null)
			{
				holder.date.setVisibility(View.GONE);
				holder.time.setVisibility(View.GONE);
			} else
			{
				holder.date.setText(getDataDate(data));
				holder.time.setText(getDataTime(data));
			}

			holder.size.setText(MyUtils.getFileSize(data.st_1_size));

			// Downloaded rows keep the disabled icon set above; all other rows show checked or
			// unchecked from the entry's isChecked.
			if (notDownloaded)
			{
				if (data.isChecked)
				{
					holder.checked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_selected));
				} else
				{
					holder.checked.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_unselected));
				}
			}

			holder.checked.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// list.size() > current skips the callback if the list has shrunk since this
					// row was bound.
					if (fileSize <= 0)
					{
						if (list.size() > current && mOnItemClickedListener != null)
						{
							mOnItemClickedListener.onItemClicked(current, v);
						}
					}

				}
			});

			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (fileSize <= 0)
					{
						if (list.size() > current && mOnItemClickedListener != null)
						{
							mOnItemClickedListener.onItemClicked(current, v);
						}
					}
				}
			});
		} else
		{
			// A recycled row drops the click listener of the entry it showed before.
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Skips null entries. Downloaded entries marked here are reset to unchecked when their row is
	 * next bound.
	 */
	public void selectedAll(boolean flag)
	{
		for (H264_DVR_FILE_DATA item : list)
		{
			if (item != null)
			{
				item.isChecked = flag;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Null entries hide the checkbox with GONE, while the other views use INVISIBLE and keep their
	 * space.
	 */
	private boolean setVisibillity(ViewHolder holder, boolean flag)
	{
		holder.image.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
		holder.date.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
		holder.time.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
		holder.size.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
		holder.checked.setVisibility(flag ? View.GONE : View.VISIBLE);
		return flag;
	}

	/**
	 * Linear scan using equals on each queued entity's data; false when the queue is null or
	 * empty.
	 */
	private boolean isInQueue(H264_DVR_FILE_DATA data)
	{
		boolean flag = false;
		if (data != null && DownloadFragment.downloadQueue != null && DownloadFragment.downloadQueue.size() > 0)
		{
			for (DownloadByFileListEntity item : DownloadFragment.downloadQueue)
			{
				if (item != null && item.getData() != null && item.getData().equals(data))
				{
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 获得格式化的日期
	 */
	private String getDataDate(H264_DVR_FILE_DATA data)
	{
		return data.st_3_beginTime.st_0_year + "/" + MyUtils.addZero(data.st_3_beginTime.st_1_month) + "/" + MyUtils.addZero(data.st_3_beginTime.st_2_day);
	}

	private String getDataTime(H264_DVR_FILE_DATA data)
	{
		// Produces "begin ~ end" from the hour, minute and second fields of the two times; callers
		// must ensure neither time is null.
		return MyUtils.addZero(data.st_3_beginTime.st_4_hour) + ":" + MyUtils.addZero(data.st_3_beginTime.st_5_minute) + ":" + MyUtils.addZero(data.st_3_beginTime.st_6_second) + " ~ " + MyUtils.addZero(data.st_4_endTime.st_4_hour) + ":" + MyUtils.addZero(data.st_4_endTime.st_5_minute) + ":" + MyUtils.addZero(data.st_4_endTime.st_6_second);
	}

	public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener)
	{
		this.mOnItemClickedListener = onItemClickedListener;
	}

	/**
	 * Receives the bound position and the clicked view, which is either the whole row or its
	 * checkbox.
	 */
	public interface OnItemClickedListener
	{
		void onItemClicked(int pos, View view);
	}
}
