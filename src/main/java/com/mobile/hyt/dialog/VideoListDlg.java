/*
 * Shows the MP4 recordings in the video folder as a grid inside a host layout, and adds an edit
 * popup for selecting and deleting them. Setup scans the folder into a shared sorted path list,
 * which backs both the grid adapter and the tap handler. A tap opens that file in an external
 * player. A long press, or the edit button, shows the bottom popup and the adapter's delete marks;
 * closing the popup hides them again. New recordings reported through FileUpdate are added to the
 * list while the dialog exists.
 */
package com.mobile.hyt.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.MediaAdapter;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.other.FileUpdate;
import com.mobile.hyt.utils.MyPath;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class VideoListDlg implements View.OnClickListener {

	/**
	 * Built in init from mPaths, so grid positions line up with indexes into that list.
	 */
	private MediaAdapter mPictureAdapter;
	/**
	 * Static, so every instance shares it; buildThum replaces it with a fresh sorted list, and the
	 * update callback appends to it.
	 */
	private static ArrayList<String> mPaths = new ArrayList<String>();

	private int size;
	private Iterator<String> it = null;
	/**
	 * The video folder at Config.PATH_VIDEO, created on demand in init if it is missing.
	 */
	private File pFile;

	private Context mContext;
	private LayoutInflater mInflater;
	public GridView mVideolv;
	private View mLayout;
	private MyPath mPath;

	/**
	 * TreeMap keyed by file path, so entries iterate in path order; thumbnails are added to it
	 * only by the update callback.
	 */
	private Map<String, Bitmap> mMaps = null;
	private PopupWindow mPopup = null;
	private EditViewHolder mEditViewHolder = null;
	private FileUpdate mFileUpdate = null;

	/**
	 * Looks up the tapped position in mPaths and sends an ACTION_VIEW intent typed video/mp4, so
	 * the system picks the player.
	 */
	private AdapterView.OnItemClickListener onItemCl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position >= 0) {

				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setDataAndType(Uri.fromFile(new File(mPaths.get(position))), "video/mp4");

				mContext.startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemLongClickListener onItemLongCl = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			mPictureAdapter.onShowDelete(View.VISIBLE);
			onShowDial();
			// Returns true, so the long press is consumed and no item click follows it.
			return true;
		}
	};

	/**
	 * Receives recordings reported by FileUpdate after setup, since init registers this listener
	 * before the folder scan.
	 */
	private FileUpdate.OnVideoUpdateListener onVideoUpdateLs = new FileUpdate.OnVideoUpdateListener() {

		@Override
		public void onVideoUpdate(int flag, String path) {
			Bitmap bit;
			// Flag 1 is the only case handled; any other flag leaves the list and grid unchanged.
			if (flag == 1) {
				if (mPaths != null) {
					// MINI_KIND asks for the small thumbnail, which is then cropped to 210x210. If
					// either step yields null, the image_bg drawable is used instead.
					bit = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
				    bit = ThumbnailUtils.extractThumbnail(bit, 210, 210);
					if (bit == null) {
						bit = BitmapFactoryInstrumentation.decodeResource(mContext.getResources(),
								R.drawable.image_bg);
					}

					// The new path goes at the end of the list without re-sorting, so it shows
					// after the files found at setup.
					mPaths.add(path);
					mMaps.put(path, bit);
				}

				if (mPictureAdapter != null)
					mPictureAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Runs on every close of the popup, whether by cancel, the edit button or a touch outside, so
	 * the delete marks and edit icon are always reset together.
	 */
	private PopupWindow.OnDismissListener onMyDismissLs = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {

			mPictureAdapter.onShowDelete(View.INVISIBLE);
			mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel2);
		}
	};

	private com.mobile.hyt.view.MyListView.IXListViewListener iXListViewLs = new com.mobile.hyt.view.MyListView.IXListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
		}
	};

	/**
	 * The given view must contain the videolv grid and the edit_btn button, because init looks
	 * both up in it.
	 */
	public VideoListDlg(Context context, View mView) {
		mContext = context;
		mLayout = mView;
		mInflater = LayoutInflater.from(mContext);

		init();
	}

	private void init() {
		mPath = new MyPath();

		pFile = new File(Config.PATH_VIDEO);

		mFileUpdate = FileUpdate.getInstance();
		// FileUpdate is a singleton, so registering here replaces the listener set by any earlier
		// instance.
		mFileUpdate.setOnVideoUpdateListener(onVideoUpdateLs);
		mMaps = new TreeMap<String, Bitmap>();
		try {
			// Creates any missing folders on the path before scanning, so a first run starts with
			// an empty folder.
			if (pFile != null && !pFile.exists()) {
				makeRootDirectory(pFile.getPath());
			}

			System.out.println(pFile.getPath());

			if (pFile != null && pFile.exists()) {
				// If the folder still does not exist, the scan is skipped and mPaths keeps
				// whatever list it already held.
				buildThum();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		size = mMaps.size();

		it = mMaps.keySet().iterator();

		mVideolv = (GridView) mLayout.findViewById(R.id.videolv);

		mVideolv.setOnItemClickListener(onItemCl);
		mVideolv.setOnItemLongClickListener(onItemLongCl);

		// The adapter is created after the scan so that it receives the list buildThum has just
		// loaded.
		mPictureAdapter = new MediaAdapter(mContext, mPaths, true, mVideolv);
		mVideolv.setAdapter(mPictureAdapter);
		mPictureAdapter.notifyDataSetChanged();

		// The popup menu holds the cancel, delete and select-all buttons; all three, plus
		// edit_btn, are routed to onClick.
		View menuView = mInflater.inflate(R.layout.records_menu, null);
		mPopup = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopup.setOnDismissListener(onMyDismissLs);
		mEditViewHolder = new EditViewHolder();

		mEditViewHolder.cancelbtn = (Button) menuView
				.findViewById(R.id.cancelbtn);
		mEditViewHolder.deletebtn = (Button) menuView
				.findViewById(R.id.deletebtn);
		mEditViewHolder.selectallbtn = (Button) menuView
				.findViewById(R.id.selectallbtn);
		mEditViewHolder.cancelbtn.setOnClickListener(this);
		mEditViewHolder.deletebtn.setOnClickListener(this);
		mEditViewHolder.selectallbtn.setOnClickListener(this);

		mEditViewHolder.editbtn = (Button) mLayout.findViewById(R.id.edit_btn);
		mEditViewHolder.editbtn.setOnClickListener(this);

	}

	/**
	 * Creates each folder on the path in turn, from the top down. For /sdcard/a/b the split yields
	 * an empty first segment, so the prefixes tried after it are /sdcard, /sdcard/a and
	 * /sdcard/a/b, and mkdir runs only for those that do not exist.
	 */
	public static void makeRootDirectory(String filePath) {
		String root = null;
		String[] path = filePath.split("/");
		for (int i = 0; i < path.length; ++i) {
			if (root == null) {
				root = path[i];
			}else {
				root += "/" + path[i];
			}

			File file = new File(root);
			if (!file.exists()) {
				file.mkdir();
			}
		}
	}

	/**
	 * Returns the absolute paths of the .mp4 files in the folder whose names do not start with
	 * tmp.
	 */
	private static ArrayList<String> imagePath(File file) {
		ArrayList<String> list = new ArrayList<String>();

		File[] files = file.listFiles();
		for (File f : files) {
			if (f.getAbsolutePath().endsWith(".mp4") && !f.getName().startsWith("tmp")) {
				list.add(f.getAbsolutePath());
			}
		}

		// Sorts by full path string, so names carrying a timestamp fall in time order.
		Collections.sort(list);

		return list;
	}

	/**
	 * Reads a frame with MediaMetadataRetriever and returns null if the source cannot be opened or
	 * decoded. The retriever is released in finally on both paths.
	 */
	@SuppressLint("NewApi")
	public Bitmap getVideoThumbnail(String Path) {
		MediaMetadataRetriever media = new MediaMetadataRetriever();
		Bitmap bitMap=null;
		try {
			media.setDataSource(Path);
			bitMap = media.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch(RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				media.release();
			} catch (Exception ex) {
				// Ignore failures while cleaning up.
				ex.printStackTrace();
			}
		}
		return bitMap;
	}

	/**
	 * Loads mPaths from the folder as a side effect; the map it returns is a new, empty TreeMap.
	 */
	private Map<String, Bitmap> buildThum() throws FileNotFoundException {
		Map<String, Bitmap> map = new TreeMap<String, Bitmap>();
		if (pFile != null && pFile.exists()) {
			mPaths = imagePath(pFile);
		}

		return map;
	}

	/**
	 * Shows the popup at the bottom of the grid, and only if it is not already open.
	 */
	public void onShowDial() {
		if (mPopup != null && !mPopup.isShowing()) {
			mPopup.showAtLocation(mVideolv, Gravity.BOTTOM, 0, 0);
		}
	}

	public void onHideDial() {
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	/**
	 * Closes the popup on teardown; mPopup is always set by init, so no null check is needed here.
	 */
	public void onDestory() {
		if (mPopup.isShowing())
			mPopup.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_btn:
			// The edit button toggles between modes depending on whether the popup is open;
			// opening it shows the delete marks and swaps the icon.
			if (!mPopup.isShowing()) {
				mEditViewHolder.editbtn
						.setBackgroundResource(R.drawable.add_dev_expand_sel);
				mPictureAdapter.onShowDelete(View.VISIBLE);
				onShowDial();
			} else {
				mEditViewHolder.editbtn
						.setBackgroundResource(R.drawable.edit_sel2);
				mPictureAdapter.onShowDelete(View.GONE);
				onHideDial();
			}

			break;
		case R.id.deletebtn:
			// The layout is requested before the adapter deletes the selected items.
			mVideolv.requestLayout();
			mPictureAdapter.deleteData();
			break;
		case R.id.selectallbtn:
			mPictureAdapter.onSelectAll();
			break;
		case R.id.cancelbtn:
			// The dismiss listener then restores the delete marks and the edit icon.
			mPopup.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Groups the popup's three buttons and the host's edit button so onClick and the dismiss
	 * listener can reach them.
	 */
	private class EditViewHolder {
		Button deletebtn;
		Button editbtn;
		Button cancelbtn;
		Button selectallbtn;
	}
}
