/*
 * Displays a grid of image or video thumbnails taken from a list of file paths. It supports
 * multi-selection and deletion of the chosen files. Thumbnails are never decoded in getView: rows
 * show a cached bitmap or a placeholder, and a scroll listener installed on the grid decodes the
 * visible range once shortly after first layout and again each time scrolling stops. Each bound
 * ImageView is tagged with its path so the loader can find it. Selected positions are kept in a
 * sorted map. deleteData walks them in ascending order, removing each file, its cached bitmap and
 * its path, and shifts later positions to match the shrinking list.
 */
package com.mobile.hyt.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.mobile.hyt.R;
import com.mobile.hyt.utils.Debug;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.view.MyCheckBox;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

public class MediaAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> paths;
	private Cursor cursor;
	/**
	 * Visibility applied to every row's checkbox; onShowDelete changes it.
	 */
	private int miDelete = View.INVISIBLE;
	/**
	 * Sorted by position; deleteData relies on this ascending order to adjust indices as items are
	 * removed.
	 */
	private TreeMap<Integer, Boolean> mDeletePosMap;
	private ContentResolver cr;
	private boolean isVideo;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private LruCache<String, Bitmap> mLruCache;
	private boolean isFirstEnter = true;
	private boolean bDownload = false;
	private GridView mGridView = null;
	/**
	 * Ensures the first delayed load from onScroll is scheduled only once.
	 */
	private boolean isFirstEnterThisActivity = true;

	public MediaAdapter(Context context, ArrayList<String> paths, boolean isVideo, GridView gridView) {
		this.paths = paths;
		this.isVideo = isVideo;
		this.inflater = LayoutInflater.from(context);
		this.cr = context.getContentResolver();
		mDeletePosMap = new TreeMap<Integer, Boolean>();
		this.mGridView = gridView;
		this.mGridView.setOnScrollListener(new ScrollListenerImpl());
		// The cache budget is a third of the maximum heap, measured in bytes to match sizeOf. A 96
		// MB heap gives a 32 MB cache.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 3;

		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.photolist, null);
			holder = new ViewHolder();
			holder.picture = (ImageView) convertView.findViewById(R.id.picture);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.video_title = (LinearLayout) convertView.findViewById(R.id.video_title);
			if (isVideo) {
				holder.video_title.setVisibility(View.VISIBLE);
			} else {
				holder.video_title.setVisibility(View.GONE);
			}
			holder.deleteib = (MyCheckBox) convertView.findViewById(R.id.delete_ib);
			// The listener is attached once per row view, but the position it receives comes from
			// setPosition on every bind, so selections follow the current row.
			holder.deleteib.setOnMyClickListener(new MyCheckBox.OnMyClickListener() {

				@Override
				public void onMyClick(View v, int position, boolean bChecked) {
					if (bChecked) {
						mDeletePosMap.put(position, bChecked);
					} else {
						mDeletePosMap.remove(position);
					}
				}

			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.deleteib.setPosition(position);

		// Only the cache is consulted; a missing bitmap shows the placeholder until loadBitmaps
		// fills it in.
		setImageForImageView(paths.get(position), holder.picture);
		// This tag lets loadBitmaps find the ImageView for a path through findViewWithTag.
		holder.picture.setTag(paths.get(position));

		holder.description.setText(setPictureInfo(position));
		// Stored checked state is reapplied on every bind, because recycled checkboxes still show
		// the previous row's state.
		holder.deleteib.setVisibility(miDelete);

		if (mDeletePosMap.get(position) != null) {
			holder.deleteib.setChecked(mDeletePosMap.get(position).booleanValue());
		} else {
			holder.deleteib.setChecked(false);
		}

		return convertView;

	}

	/**
	 * If either argument is null, only the path list is replaced and the cache stays as it is;
	 * otherwise both are replaced. A SoftReference created and read at once returns its argument,
	 * since the caller still holds it.
	 */
	public void updateData(ArrayList<String> paths, LruCache<String, Bitmap> maps) {
		if (paths == null || maps == null) {
			SoftReference<LruCache<String, Bitmap>> mapsRef = new SoftReference<LruCache<String, Bitmap>>(maps);
			if (mapsRef != null) {
				maps = mapsRef.get();
			}

			SoftReference<ArrayList<String>> pathsRef = new SoftReference<ArrayList<String>>(paths);
			if (pathsRef != null) {
				this.paths = pathsRef.get();
			}
		} else {
			synchronized (maps) {
				SoftReference<LruCache<String, Bitmap>> mapsRef = new SoftReference<LruCache<String, Bitmap>>(maps);
				if (mapsRef != null) {
					mLruCache = mapsRef.get();
				}
			}
			synchronized (paths) {
				SoftReference<ArrayList<String>> pathsRef = new SoftReference<ArrayList<String>>(paths);

				if (pathsRef != null) {
					this.paths = pathsRef.get();
				}
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Only the file name is returned, reformatted when it is exactly 18 characters long; null is
	 * returned when reading EXIF data throws.
	 */
	public String setPictureInfo(int position) {

		if (position >= paths.size() || paths == null || paths.get(position) == null) {
			return null;
		}
		File file = new File(paths.get(position));
		StringBuffer sb = new StringBuffer();
		try {
			ExifInterface exif = new ExifInterface(paths.get(position));
			String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			String picTime = getFileLastModifiedTime(file);
			String image_name = file.getName();
			long image_size = file.length();
			// 18位的文件名转换为 yyyy-MM-dd HH:mm:ss 形式
			if (image_name.length() == 18) {
				// Copies four characters, then three pairs, inserting separators. For example,
				// "20160102030405.jpg" becomes "2016-01-02 03:04:05", dropping the last four
				// characters.
				byte[] bs = new byte[19];
				byte[] temp = image_name.getBytes();
				System.arraycopy(temp, 0, bs, 0, 4);
				bs[4] = '-';
				System.arraycopy(temp, 4, bs, 5, 2);
				bs[7] = '-';
				System.arraycopy(temp, 6, bs, 8, 2);
				bs[10] = ' ';
				System.arraycopy(temp, 8, bs, 11, 2);
				bs[13] = ':';
				System.arraycopy(temp, 10, bs, 14, 2);
				bs[16] = ':';
				System.arraycopy(temp, 12, bs, 17, 2);
				image_name = new String(bs);
			}
			sb.append(image_name);

			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Formats in the default time zone with a 12-hour hour field.
	 */
	private static String getFileLastModifiedTime(File file) {
		Calendar cal = Calendar.getInstance();
		long time = file.lastModified();
		SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd   hh:mm:ss");
		cal.setTimeInMillis(time);
		return sdf.format(cal.getTime());

	}

	/**
	 * Marks every current index as selected; rows reflect it after notifyDataSetChanged.
	 */
	public void onSelectAll() {
		if (mDeletePosMap == null || paths == null) {
			return;
		}

		for (int i = 0; i < paths.size(); i++) {
			mDeletePosMap.put(i, true);
		}
		notifyDataSetChanged();
	}

	public void onShowDelete(int visibility) {
		miDelete = visibility;

		// Hiding the checkboxes also discards the selection, so the next delete mode starts empty.
		if (miDelete == View.INVISIBLE) {
			mDeletePosMap.clear();
		}

		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView picture;
		TextView description;
		LinearLayout video_title;
		MyCheckBox deleteib;
	}

	/**
	 * Deletes the selected files and clears the selection afterwards, whether or not each deletion
	 * succeeded.
	 */
	public void deleteData() {
		Set<Integer> keys = mDeletePosMap.keySet();
		Iterator<Integer> iter = keys.iterator();
		int count = 0;
		int lastkey = -1;
		while (iter.hasNext()) {
			int key = iter.next();
			Debug.D("MediaAdapter", "key:" + key);
			// 前面已删除的项会使后面的下标前移
			if (lastkey <= key && lastkey != -1) {
				Debug.D("MediaAdapter", "count:" + count);
				// Later keys move down by the count of deletions so far. For selections {2, 5},
				// index 2 is removed first (count 1), then key 5 becomes 4, which is where the
				// original item 5 now sits.
				key -= count;
				if (key < 0) {
					key = Math.abs(key) - 1;
				}
			}

			// count grows only when deletePicture succeeds, so a failed deletion does not shift
			// later keys.
			if (key >= 0) {
				synchronized (paths) {
					if (paths != null && paths.size() > key) {
						Debug.D("MediaAdapter", "paths:" + paths.get(key));
						if (deletePicture(key)) {
							count++;
						}
					} else {
						Debug.D("MediaAdapter", "error paths:" + paths.get(key));
					}
					lastkey = key;
				}
			} else {
				Debug.D("MediaAdapter", "key:" + key);
				break;
			}

		}

		mDeletePosMap.clear();
		if (mDeletePosMap.isEmpty()) {
			notifyDataSetChanged();
		}

	}

	// 删除图片
	private boolean deletePicture(int position) {
		// A path whose file no longer exists is still removed from the list and cache; only a
		// failed delete of an existing file returns false.
		if (paths != null && paths.get(position) != null) {
			String path = paths.get(position);
			File file = new File(path);
			if (file != null && file.exists()) {
				boolean flag = file.delete();
				if (!flag) {
					return false;
				}
			}

			// The bitmap is recycled before it is removed, so any ImageView still showing it must
			// be rebound, which updateData triggers through notifyDataSetChanged.
			if (mLruCache != null) {
				// 删除缓存的对应的bitmap
				if (mLruCache.get(paths.get(position)) != null) {
					Bitmap bp = mLruCache.get(paths.get(position));
					bp.recycle();
				}
				mLruCache.remove(paths.get(position));
				paths.remove(position);
				updateData(paths, mLruCache);

				return true;
			}
		}
		return false;
	}

	/**
	 * 为ImageView设置图片
	 * 
	 * @param imagePath
	 *            图片的文件路径
	 * @param imageView
	 *            用于显示图片的控件
	 */
	private void setImageForImageView(String imagePath, ImageView imageView) {

		Bitmap bitmap = getBitmapFromLruCache(imagePath);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.image_bg);
		}
	}

	/**
	 * 将一张图片存储到LruCache中。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的文件路径。
	 * @param bitmap
	 *            要缓存的Bitmap对象。
	 */
	public void addBitmapToLruCache(String key, Bitmap bitmap) {
		// Adds only a decoded bitmap whose key is absent; an existing bitmap is never replaced.
		if (bitmap != null && getBitmapFromLruCache(key) == null) {
			mLruCache.put(key, bitmap);
		}
	}

	/**
	 * 从LruCache中获取一张图片，如果不存在就返回null。
	 * 
	 * @param key
	 *            LruCache的键，这里传入图片的文件路径。
	 * @return 对应传入键的Bitmap对象，或者null。
	 */
	public Bitmap getBitmapFromLruCache(String key) {
		return mLruCache.get(key);
	}

	/**
	 * 加载Bitmap对象。此方法会在LruCache中检查所有屏幕中可见的ImageView的Bitmap对象， 如果发现任何一个控件的Bitmap对象不在缓存中，就会从文件中解码并加入缓存
	 * 
	 * @param firstVisibleItem
	 *            第一个可见的ImageView的下标
	 * @param visibleItemCount
	 *            屏幕中总共可见的元素数
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {

		try {
			// Any exception, such as an index past the end of a shrunk list, is printed and ends
			// this pass over the remaining items.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				String imagePath = paths.get(i);
				Bitmap bitmap = getBitmapFromLruCache(imagePath);
				if (bitmap == null) {
					if (isVideo) {
						// Video frames are cropped to 210 by 210, and the full frame is recycled
						// by OPTIONS_RECYCLE_INPUT.
						Bitmap frame = ThumbnailUtils.createVideoThumbnail(imagePath,
								Images.Thumbnails.MINI_KIND);
						bitmap = ThumbnailUtils.extractThumbnail(frame, 210, 210,
								ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					} else {
						// The first decode reads only the dimensions. calculateInSampleSize then
						// picks a reduction toward 120 by 120, and the second decode produces the
						// reduced bitmap.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactoryInstrumentation.decodeFile(imagePath, options);
						options.inSampleSize = MyUtils.calculateInSampleSize(options, 120, 120);
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactoryInstrumentation.decodeFile(imagePath, options);
					}
					// The view is only updated if a row currently on screen carries this path as
					// its tag.
					ImageView imageView = (ImageView) mGridView.findViewWithTag(imagePath);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
					addBitmapToLruCache(imagePath, bitmap);
				} else {
					ImageView imageView = (ImageView) mGridView.findViewWithTag(imagePath);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Records the visible range on every scroll event, so a load uses the latest range both on
	 * first entry and whenever scrolling stops.
	 */
	private class ScrollListenerImpl implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			// 加载图片的任务应该在GridView初始化时调用，但此时GridView尚未加载，因此在此处等GridView加载完毕后调用。
			if (isFirstEnterThisActivity
					&& visibleItemCount > 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadBitmaps(mFirstVisibleItem, mVisibleItemCount);

					}
				}, 300);
				isFirstEnterThisActivity = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Decoding waits until the grid is idle, so fast flings do not decode every item that
			// passes by.
			if (scrollState == SCROLL_STATE_IDLE) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			}
		}
	}
}
