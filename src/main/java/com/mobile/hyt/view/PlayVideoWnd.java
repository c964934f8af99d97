/*
 * A video cell that stacks a rendering surface under a few status overlays. The constructor
 * inflates the play-window layout and reads a stored setting to pick the surface, GLSurfaceView20
 * or VideoDecoder. It then adds that surface to the inner layout and looks up the play button,
 * status text, progress bar and status layout. ShowView keeps at most one overlay visible,
 * tracking it in _lastView, and SetState maps playback states onto that rule. Tag, click listener
 * and visibility calls are passed through to the button and surface, so callers treat the cell as
 * one view.
 */
package com.mobile.hyt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lib.decoder.VideoDecoder;
import com.mobile.hyt.R;
import com.mobile.hyt.utils.SPUtil;
import com.video.opengl.GLSurfaceView20;

public class PlayVideoWnd extends FrameLayout
{
	SurfaceView _playView; 
	ImageView _playBtn;
	TextView _text;
	OnMyClickListener mClickLs;
	/**
	 * Overlay most recently shown by ShowView, or null when none is showing; ShowView hides it
	 * before revealing another.
	 */
	View _lastView;
	private boolean mState;		//是否处于恢复播放状态
	
	ProgressBar _pb;
	LinearLayout _layoutState;
	
	/**
	 * Only PLAY, PAUSE and BUFFER change the overlay in SetState(int); REFRESH, ONSTOP and
	 * ONRESUME reach the default branch and do nothing there.
	 */
	public static final int E_STATE_PlAY = 0;		//播放视频
	public static final int E_STATE_PAUSE = 1;		//暂停视频
	public static final int E_STATE_BUFFER = 2;		//正在缓冲
	public static final int E_STATE_REFRESH = 3;	//刷新视频播放
	public static final int E_STATE_ONSTOP = 4;		//停止视频播放
	public static final int E_STATE_ONRESUME = 5;	//onResume
	
	public PlayVideoWnd(Context context) 
	{
		this(context,null);
	}
	
	public PlayVideoWnd(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.playvideo, this, true);

		LinearLayout ll = (LinearLayout)findViewById(R.id.layoutPlayWnd);
		
		boolean isGLES20 = SPUtil.getInstance(context).getSettingParam("device_decoding_type", true);//true is default GLES20, false is java decoding
		if (isGLES20) {
			// Either branch yields a SurfaceView, so the rest of the class and GetSurfaceView
			// callers rely only on that type.
			_playView = new GLSurfaceView20(context);
		}else {
			_playView = new VideoDecoder(context);
		}
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		ll.addView(_playView, lp);
		
		_playBtn = (ImageView)findViewById(R.id.btnPlay0);
		
		_text = (TextView)findViewById(R.id.tvChnState);
		
		_pb = (ProgressBar)findViewById(R.id.pb);
		
		_layoutState = (LinearLayout)findViewById(R.id.layoutState);
		
		_lastView = null;
	}
	
	/**
	 * The same tag goes on the button and the surface, so a shared click listener can read it from
	 * whichever view was clicked.
	 */
	public void setTag(Object tagObj)
	{
		_playBtn.setTag(tagObj);
		_playView.setTag(tagObj);
		
		super.setTag(tagObj);
	}
	
	/**
	 * One listener serves the button, the surface and the frame, so a tap anywhere in the cell
	 * reaches l.
	 */
	public void setOnClickListener(View.OnClickListener l)
	{
		_playBtn.setOnClickListener(l);
		_playView.setOnClickListener(l);
		
		super.setOnClickListener(l);
	}
	
	public void setVisibility(int layoutState)
	{
		super.setVisibility(layoutState);
		// The surface's visibility is set explicitly along with the frame's.
		_playView.setVisibility(layoutState);
	}
	
	public SurfaceView GetSurfaceView()
	{
		return _playView;
	}
	
	public ImageView getPlaybtn() {
		return _playBtn;
	}
	
	//设置播放层状态
	public void SetState(int nState)
	{
		// For example, PAUSE calls ShowView(_playBtn), which hides a showing buffering layout and
		// reveals the button; PLAY calls ShowView(null), which hides whatever overlay is up.
		switch (nState) {
		case E_STATE_PlAY:
			ShowView(null);
			break;
		case E_STATE_BUFFER:
			ShowView(_layoutState);
			break;
		case E_STATE_PAUSE:
			ShowView(_playBtn);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 当前回调视频播放状态
	 * @param nState
	 */
	public void setResume(boolean nState){
		this.mState = nState;
	}
	
	public boolean isResume() {
		return mState;
	} 
	
	public void ShowView(View v)
	{
		// A null argument always enters, hiding the last overlay and clearing _lastView; passing
		// the view already shown changes nothing. Hidden overlays use INVISIBLE, so they keep
		// their layout space.
		if(v==null || !v.equals(_lastView))
		{
			//播放状态 或 为空时隐藏		
			if(_lastView!=null){
				_lastView.setVisibility(INVISIBLE);
			}
			_lastView = v;
			if(v!=null)
			{
				v.setVisibility(VISIBLE);
			}
		}
	}
	
	/**
	 * Sets the status text and shows the status layout, the same overlay as E_STATE_BUFFER but
	 * with a caller-supplied message.
	 */
	public void SetState(String text)
	{
		_text.setText(text);
		ShowView(_layoutState);
	}
	
	 public final void setOnMyClickListener(OnMyClickListener myClick) {
	        mClickLs = myClick;
	 }
	 
	    public interface OnMyClickListener {
	        void onMyClick(View v, int child);
	 }

}
