/*
 * Shows saved snapshot images from Config.PATH_PHOTO in a grid and runs a bottom popup for
 * selecting and deleting them. init makes sure the snapshot and temp directories exist, loads the
 * sorted .jpg paths into the static mPaths, decodes thumbnails, passes mPaths to MediaAdapter and
 * builds the popup. Images that FileUpdate reports are added to mPaths and the grid is refreshed.
 * Tapping an item opens PictureListActivity with the full path list and its index. A long press or
 * the edit button shows the popup, and dismissing it hides the delete marks again.
 */
package com.mobile.hyt.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.mobile.hyt.activity.PictureListActivity;
import com.mobile.hyt.adapter.MediaAdapter;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.other.FileUpdate;
import com.mobile.hyt.utils.MyPath;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.view.MyListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@SuppressLint("HandlerLeak")
public class PictureListDlg implements View.OnClickListener {
	private Context mContext;
	private File pFile;//图片首层根目录
	private Iterator<String> it=null;//迭代器
	/**
	 * Static, so all instances share it; buildThum swaps in a new list, which is why the adapter
	 * is created only after that.
	 */
	private static ArrayList<String> mPaths = new ArrayList<String>();//文件路径String
	private FileUpdate mFileUpdate;
	private MediaAdapter mPictureAdapter;
	private MyPath mPath;
	private View mLayout ;//Picture界面
	private LayoutInflater mInflater;
	private int size;
	private PopupWindow mPopup = null;
	public GridView mPictureGv;
	private EditViewHolder mEditViewHolder = null;
	
	/**
	 * Maps each image path to its thumbnail; as a TreeMap its keys stay sorted.
	 */
	private Map<String,Bitmap> mMaps = null;
	private AdapterView.OnItemClickListener onItemCl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position>=0){
				Intent intent = new Intent();
				intent.setClass(mContext,PictureListActivity.class);
				Bundle b = new Bundle();
				// The whole list goes along with the position, so the viewer can page through
				// every image.
				b.putStringArrayList("imgList", mPaths);
				b.putInt("imgCurrent",position);
				intent.putExtra("values", b);
				mContext.startActivity(intent);
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongCl = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning true consumes the long press, so no item click follows it.
			mPictureAdapter.onShowDelete(View.VISIBLE);
			onShowDial();
			return true;
		}
	};
	//图片接口监听
	private FileUpdate.OnImageUpdateListener onImageUpdateLs = new FileUpdate.OnImageUpdateListener() {
		@Override
		public void onImageUpdate(int flag, String tag) {
			// Only flag 0 (a new image at path tag) is handled; other flags do nothing.
			if(flag==0){
				if(mPaths!=null){
					mPaths.add(tag);
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = false;
					//创建该图片的bitmap
					Bitmap thumBm = BitmapFactoryInstrumentation.decodeFile(tag,option);
					// When decoding fails, image_bg is used instead, so createScaledBitmap never
					// gets null.
					if(thumBm==null){
						thumBm = BitmapFactoryInstrumentation.decodeResource(mContext.getResources(), R.drawable.image_bg);
					}
					//缩放图片
					Bitmap bm = Bitmap.createScaledBitmap(thumBm, 100, 80, true);
					mMaps.put(tag, bm);
				}
				mPictureAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	private PopupWindow.OnDismissListener onMyDismissLs = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			// Runs on every dismissal, including the cancel button and the edit toggle, so the
			// marks and the edit icon always reset.
			mPictureAdapter.onShowDelete(View.INVISIBLE);
			mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel2);
		}
	};
	
	
	private MyListView.IXListViewListener iXListViewLs = new MyListView.IXListViewListener(){
		
		@Override
		public void onRefresh() {
			
		}

		@Override
		public void onLoadMore() {
			
		}
		
	};
	
	public PictureListDlg(Context context, View v){
		this.mContext = context;
		this.mLayout = v;
		mInflater = LayoutInflater.from(mContext);
		init();
	}
	
	private void init(){
		System.out.println("Picture:"+this);
		mPath = new MyPath();
		pFile = new File(Config.PATH_PHOTO);
		mFileUpdate = FileUpdate.getInstance();
		mFileUpdate.setOnImageUpdateListener(onImageUpdateLs);
		mMaps =  new TreeMap<String, Bitmap>();
		
		try {
			// Creates the directory when it is missing, then checks exists() again before loading,
			// because makeRootDirectory does not report whether mkdir worked.
			if(pFile!=null && pFile.exists()==false){
				makeRootDirectory(pFile.getPath());
			}
			System.out.println(pFile.getPath());
			if(pFile!=null&&pFile.exists()){
					mMaps = buildThum();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		File pFileTemp = new File(Config.PATH_PHOTO_TEMP);
		if(pFileTemp!=null && pFileTemp.exists()==false){
			makeRootDirectory(pFileTemp.getPath());
		}
		// size is taken once here, so images that arrive later through onImageUpdate are not
		// counted in it.
		size = mMaps.size();
		this.it = mMaps.keySet().iterator();
		mPictureGv = (GridView) mLayout.findViewById(R.id.picturelv);
		mPictureGv.setOnItemClickListener(onItemCl);
		mPictureGv.setOnItemLongClickListener(onItemLongCl);

		// The adapter gets the list that buildThum just created; onImageUpdate adds to that same
		// list, so new images show up after notifyDataSetChanged.
		mPictureAdapter = new MediaAdapter(mContext, mPaths,false,mPictureGv);
		mPictureGv.setAdapter(mPictureAdapter);
		
		View view = mInflater.inflate(R.layout.records_menu, null);
		mPopup=new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		mPopup.setOnDismissListener(onMyDismissLs);
		
		mEditViewHolder = new EditViewHolder();
	
		mEditViewHolder.cancelbtn = (Button) view.findViewById(R.id.cancelbtn);
		mEditViewHolder.deletebtn = (Button) view.findViewById(R.id.deletebtn);
		mEditViewHolder.selectallbtn = (Button) view.findViewById(R.id.selectallbtn);
		
		mEditViewHolder.cancelbtn.setOnClickListener(this);
		mEditViewHolder.deletebtn.setOnClickListener(this);
		mEditViewHolder.selectallbtn.setOnClickListener(this);
		
		mEditViewHolder.editbtn = (Button) mLayout.findViewById(R.id.edit_btn);
		mEditViewHolder.editbtn.setOnClickListener(this);
	}

	/**
	 * Creates each path prefix in turn: "/sdcard/MyEye/snapshot" splits into "", "sdcard", "MyEye"
	 * and "snapshot", giving "", "/sdcard", "/sdcard/MyEye", then the full path, each made with
	 * mkdir if missing.
	 */
	public static void makeRootDirectory(String filePath) {  
	    File file = null;  
	    String newpath = null;
	    String[] Path = filePath.split("/");
	    for(int i=0;i<Path.length;i++){
			if(newpath==null){
				newpath = Path[i];
			}else{
				newpath = newpath+"/"+Path[i];
			}
		    file = new File(newpath);  
		    if (!file.exists()) {  
		        file.mkdir();  
		    }  
	    }
	}   
	  
	/**
	 * 获取本地img目录下的所有图片路径
	 * @return
	 */
	private static ArrayList<String> imagePath(File f) {
		ArrayList<String> tFileList = new ArrayList<String>();
		File[] tFile = f.listFiles();
		
		for (File file : tFile) {
			// The match is case-sensitive, so "a.JPG" is left out.
			if (file.getAbsolutePath().endsWith(".jpg")) {
				tFileList.add(file.getAbsolutePath());
			}
		}
		// Sorting by name keeps mPaths in the same order as the TreeMap keys.
		Collections.sort(tFileList);
		return tFileList;
	}
	
	/**
	 * Decodes each image in two passes: the first reads only its bounds, MyUtils then picks a
	 * sample size toward 120×120, and the second decodes the reduced bitmap. Files that fail to
	 * decode stay in mPaths but get no map entry, so the map can hold fewer entries than there are
	 * paths.
	 */
	private Map<String,Bitmap> buildThum() throws FileNotFoundException{
		int width = 120; // 记录缩放后的水平分辨率
		int heigth = 120; 
		Map<String,Bitmap> mMaps = new TreeMap<String, Bitmap>();
		Bitmap bitmap = null;
		if(pFile!=null&&pFile.exists()){
			mPaths = imagePath(pFile);//加载图片
			if (mPaths.isEmpty()) {
				return mMaps;
			}

			for (int i = 0; i < mPaths.size(); i++) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true; // 设置为true，只获取大小而并不加载位图
				BitmapFactoryInstrumentation.decodeFile(mPaths.get(i), options);
				options.inSampleSize = MyUtils.calculateInSampleSize(options, width, heigth);// 计算每次的缩放倍率
				System.out.println("option size:"+options.inSampleSize);
				options.inJustDecodeBounds = false; //false，让其能显示该图片
				bitmap = BitmapFactoryInstrumentation.decodeFile(mPaths.get(i), options); 
				if(bitmap!=null)
					mMaps.put(mPaths.get(i), bitmap);
			}
			return mMaps;
		}else{
			return mMaps;
		}
	}
	
	public void onShowDial(){
		// Checks isShowing first, so a second long press does not show the popup again.
		if(mPopup!=null&&mPopup.isShowing()==false){
	        mPopup.showAtLocation(mPictureGv, Gravity.BOTTOM, 0, 0);
		}
	}
	
	public void onHideDial(){
		if(mPopup!=null&&mPopup.isShowing()){
			 mPopup.dismiss();
		}
	}
	
	public void onDestory(){
		if(mPopup.isShowing()==true){
			mPopup.dismiss(); 
		}
	}
	
	private class EditViewHolder{
		 Button editbtn;//编辑按钮
		 Button deletebtn;
		 Button selectallbtn;
		 Button cancelbtn;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.edit_btn:
			// Toggles edit mode: with the popup hidden, it shows the marks and the popup and swaps
			// the icon; otherwise it hides both and restores the icon.
			if(mPopup.isShowing()==false){
				mEditViewHolder.editbtn.setBackgroundResource(R.drawable.add_dev_expand_sel);
				mPictureAdapter.onShowDelete(View.VISIBLE);
				onShowDial();
			}else{
				mEditViewHolder.editbtn.setBackgroundResource(R.drawable.edit_sel2);
				mPictureAdapter.onShowDelete(View.GONE);
				onHideDial();
			}
			
			break;
		case R.id.deletebtn:
			// Asks for a new layout before the adapter deletes the selected items.
			mPictureGv.requestLayout();
			mPictureAdapter.deleteData();
			break;
		case R.id.selectallbtn:
			mPictureAdapter.onSelectAll();
			break;
		case R.id.cancelbtn:
			// Dismissal triggers onMyDismissLs, which hides the marks and restores the edit icon.
			mPopup.dismiss();
		default:
			break;
		}
	}
}
