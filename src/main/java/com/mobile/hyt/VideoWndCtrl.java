/*
 * Lays out a fixed set of PlayVideoWnd video windows as an equal 1, 4, 9 or 16 cell grid inside an
 * AbsoluteLayout, and draws a green frame around the selected window. ShowWnd is the one layout
 * path: onDraw on a size change, SetWndType, OnClickWnd, MaxOrRestore and horizontal flings all go
 * through it. It hides windows outside the current page and reports each visibility change to the
 * IClickVideoWindow listener. Clicks are counted per window through a delayed handler message, so
 * a double tap toggles between one window and the last multi-window layout. Each window index also
 * has a caller-supplied object in _objs that is handed back on listener callbacks.
 */
package com.mobile.hyt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.mobile.hyt.view.PlayVideoWnd;

/**
 * @Describe 预览控件封装类
 */
public class VideoWndCtrl extends AbsoluteLayout implements View.OnClickListener {

	public static final int DOUBLE_CLICKED = 100;
	/**
	 * Opaque green, applied to the four _line views that make up the selection frame.
	 */
	static final int COLOR_SELECTED = 0xFF00FF00;
	PlayVideoWnd[] _vs = null;
	Object[] _objs = null;
	/**
	 * Top, right, bottom and left edges of the selection frame, in that order, positioned by
	 * SetSideColor.
	 */
	View[] _line = new View[4];
	int _w = 0;
	int _h = 0;
	/**
	 * Keeps the last grid size other than 1, which MaxOrRestore returns to after a window has been
	 * maximised.
	 */
	int _nLastType = 1;
	int _nSelected = 0;
	/**
	 * Number of cells in the current grid, and also the step a fling moves _nStartIndex by;
	 * _nStartIndex is the first window index on screen.
	 */
	int _nShowType = 16;
	int _nStartIndex = 0;
	int _nRollMaxIndex;
	public int _nViewCount = 16;
	IClickVideoWindow _listener;
	/**
	 * Gap and frame thickness in pixels: every cell is inset by IS from its neighbours and the
	 * edges, and each frame line is IS thick.
	 */
	final static int IS = 1;
	
	public final static int RIGHT = 0;
	public final static int LEFT = 1;
	/**
	 * These two fields count repeated clicks on one window until the delayed DOUBLE_CLICKED
	 * message is handled.
	 */
	int _nClickedCount = 0;
	View _lastClieckView = null;

	/**
	 * 
	 * @param context
	 * @param nViewCount
	 *            支持显示的个数(1，4，8，16)
	 * @param listener
	 */
	public VideoWndCtrl(Context context, int nViewCount,
			IClickVideoWindow listener) {
		super(context);
		// A single-window control starts with 1 as its restore layout; anything larger starts with
		// 4.
		_nLastType = (nViewCount >= 4 ? 4 : 1);
		_nViewCount = nViewCount;
		// Eight windows are stored as nine so a 3x3 grid fills; the ninth slot has no object
		// unless one is set, and Selected ignores it while its object is null.
		if (_nViewCount == 8)
			_nViewCount = 9;
		_vs = new PlayVideoWnd[_nViewCount];
		_objs = new Object[_nViewCount];
		_listener = listener;
		// Frame lines are added before the windows, so in drawing order they sit beneath them and
		// show only in the IS-wide gaps.
		for (int i = 0; i < _line.length; i++) {
			_line[i] = new View(context);
			_line[i].setBackgroundColor(COLOR_SELECTED);
			addView(_line[i]);
		}

		for (int i = 0; i < _nViewCount; i++) {
			_vs[i] = new PlayVideoWnd(context);
			addView(_vs[i]);

			// The tag carries the window index, which the click handler reads back to call
			// Selected.
			Integer tag = new Integer(i);
			_vs[i].setTag(tag);
			_vs[i].setOnClickListener(this);
		}

		//窗口格挡颜色
		setBackgroundColor(Color.rgb(255, 255, 255));
		 
		gestureDetector = new GestureDetector(context,
				onGestureListener);
	}

	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			float x = e2.getX() - e1.getX();
			float y = e2.getY() - e1.getY();
			// Only horizontal travel counts: more than 20 pixels to the right pages back, more
			// than 20 to the left pages forward, and vertical movement is ignored.
			if (x > 20) {
				doResult(RIGHT);//向右滑动
			} else if (x < -20) {
				doResult(LEFT);
			}
			return true;
		}

	};
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every event on its way to the children, but interception is left to
		// the superclass, so window clicks still reach the PlayVideoWnd children.
		gestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}
	
	public void SetRollMaxIndex(int nMaxIndex) {
		_nRollMaxIndex = nMaxIndex;
	}
	
	public void doResult(int action) {
			switch (action) {
			// A right fling moves one page back, e.g. start 4 with page size 4 gives 0; the
			// listener's OnWndRoll must return 0 before ShowWnd repaginates.
			case RIGHT:
				System.out.println("go right");
				//向右滑动
				if (_nStartIndex - _nShowType >= 0
						&& _listener.OnWndRoll(_nStartIndex - _nShowType, action,_nShowType) == 0)
					ShowWnd(_nStartIndex - _nShowType, _nShowType);
				break;
			// A left fling moves one page forward while the new start stays below _nViewCount,
			// e.g. with 16 windows, start 4 and page size 4 it moves to 8.
			case LEFT:
				System.out.println("go left");
			//向左滑动
				if (_nStartIndex + _nShowType< _nViewCount
						&& _listener.OnWndRoll(_nStartIndex + _nShowType, action,_nShowType) == 0)
					ShowWnd(_nStartIndex + _nShowType, _nShowType);
				break;
			default:
				break;
		}
	}
	
	public Object GetSelectedObject() {
		return (_objs != null && _objs.length > 0 && _objs.length >= _nSelected) ? _objs[_nSelected]
				: null;
	}

	public void SetObject(int index, Object obj) {
		// An out-of-range index falls back to the first window of the current page; GetObject and
		// GetView use the same fallback.
		if (index < 0 || index >= _nViewCount)
			index = _nStartIndex;
		_objs[index] = obj;
	}

	public Object GetObject(int index) {
		if (index < 0 || index >= _nViewCount)
			index = _nStartIndex;
		return (_objs != null && _objs.length > 0 && _objs.length >= index) ? _objs[index]
				: null;
	}

	public SurfaceView GetSelectedView() {
		return GetView(_nSelected);
	}

	public void setSelect(int index) {
		_nSelected = index;
	}

	public SurfaceView GetView(int index) {
		if (index < 0 || index >= _nViewCount)
			index = _nStartIndex;
		return _vs[index].GetSurfaceView();
	}

	/**
	 * channel must be a valid window index from 0 to _nViewCount - 1.
	 */
	public void setState(int channel, int state) {
		_vs[channel].SetState(state);
	}

	public void setState(int channel, String state) {
		_vs[channel].SetState(state);
	}
	
	public void setResume(int channel, boolean nState){
		_vs[channel].setResume(nState);
	}
	
	public boolean getResume(int channel){
		return _vs[channel].isResume();
	}

	public void SetWndType(int nType) {
		ShowWnd(-1, nType);
	}

    /** 窗口个数切换 */
	public int OnClickWnd(int nType) {
		// Returns ShowWnd's result, so an unsupported count gives -1 and the layout is left as it
		// was.
		int nRet = ShowWnd(-1, nType);
		return nRet;
	}

	/**
	 * 显示窗口
	 * 
	 * @param nStart
	 *            开始索引号; 
	 * @param nType
	 *            窗口的个数，支持将窗口均分成1，4，9，16份
	 *            
	 * @return 返回0 -- 窗口分割成功; -1 -- 窗口分割失败;
	 */
	public int ShowWnd(int nStart, int nType) {
		// 如果索引是-1的话 ，开始窗口就依据上次选择的窗口来确定
		if (nStart == -1)
			nStart = _nSelected / nType * nType;
		// 窗口个数只支持1, 4, 9, 16
		if (!(nType == 1 || nType == 4 || nType == 9 || nType == 16)
				|| !(_nViewCount * 2 > nType))
			return -1;

		// Past this point the layout changes. For nStart -1 the page start is the selected index
		// rounded down to a multiple of nType, e.g. selected 6 with nType 4 gives 4. The count
		// check needs _nViewCount * 2 > nType, so 4 windows cannot take 9 cells while 9 windows
		// can take 16 and fill 9 of them.
		if (nType != 1)
			_nLastType = nType;

		_nShowType = nType;
		int w = getWidth();
		int h = getHeight();
		// Grid side of 1 to 4 cells; each cell gets an equal share of what is left after side + 1
		// gaps of IS, e.g. width 402 with 4 cells gives (402 - 3) / 2 = 199.
		int itemW_Base = (int)Math.sqrt(nType);
		int itemW = (w - (itemW_Base + 1) * IS) / itemW_Base;
		int itemH = (h - (itemW_Base + 1) * IS) / itemW_Base;

		//隐藏原有的窗口
		int nInVisCount = _nViewCount - nType;
		// Hides the _nViewCount - nType windows after the page, wrapping to index 0, e.g. with 16
		// windows, start 4 and 4 cells it hides 8 to 15 and then 0 to 3. If nType exceeds
		// _nViewCount the count is negative and nothing is hidden; the listener hears only real
		// visible-to-invisible changes.
		int j = nStart + nType;
		for (int i = 0; i < nInVisCount; i++) {
			if (j >= _nViewCount)
				j = 0;
			if (_vs[j].getVisibility() == VISIBLE) {
				_vs[j].setVisibility(INVISIBLE);
				_listener.OnVisibility(_objs[j], false);
			}
			j++;
		}

		_nStartIndex = nStart;
		int nIndex = nStart;
		for (int ii = 0; ii < itemW_Base && nIndex < _vs.length; ii++) {
			int realH = itemH;
			if(ii != itemW_Base -1){
				realH= itemH;
			}else{
				// The last row takes the leftover height so rounding leaves no strip; the last
				// column does the same with width, e.g. width 402 gives columns of 199 and 200 at
				// x = 1 and 201.
				realH=h-((itemW_Base+1)*IS+(itemW_Base-1)*itemH);
			}
			for (int jj = 0; jj < itemW_Base; jj++) {
				int realW=itemW;
			
				if(jj != itemW_Base -1){
					realW=itemW;
					
				}else{
					realW=w-((itemW_Base+1)*IS+(itemW_Base-1)*itemW);
				}
				LayoutParams lp = new LayoutParams(realW, realH,
						itemW * jj + (jj + 1) * IS, itemH * ii + (ii + 1) * IS);
				System.out.println("xyz:" + lp.x + "," + lp.y + "," + lp.width
						+ "," + lp.height);
				_vs[nIndex].setLayoutParams(lp);
				
				// The play button is scaled to a fifth of the cell in each direction; its
				// parameters must already be FrameLayout ones for the cast to succeed.
				FrameLayout.LayoutParams para=(FrameLayout.LayoutParams) _vs[nIndex].getPlaybtn().getLayoutParams();
				para.height=lp.height/5;
				para.width=lp.width/5;
				_vs[nIndex].getPlaybtn().setLayoutParams(para);
				// Only a window that becomes visible triggers OnVisibility(true), passing its
				// object, which may be null.
				if (_vs[nIndex].getVisibility() != VISIBLE) {
					_vs[nIndex].setVisibility(VISIBLE);
					_listener.OnVisibility(_objs[nIndex], true);
				}
				nIndex++;
				// Stops once the window array runs out and leaves the remaining cells empty, as
				// with 9 windows in a 16-cell grid.
				if (nIndex >= _nViewCount)
					break;
			}
		}

		// 选择的窗口不在显示窗口范围内, 则让选择窗口去第一个
		if (!(_nSelected >= nStart && _nSelected < (nStart + nType)))
			_nSelected = nStart;

		// 静态设置选择窗口颜色(新建窗口的时候)
		SetSideColor(_nSelected);

		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getWidth and getHeight are 0 until layout, so the grid is first built on a draw with a
		// real size and rebuilt whenever the size changes.
		int w = getWidth();
		int h = getHeight();
		if (_w != w || _h != h) {
			_w = w;
			_h = h;
			// 尺寸变化时强制重新布局窗口
			ShowWnd(-1, _nShowType);
		}
	}

	/**
	 * 设置边框的颜色
	 * 
	 * @param index
	 */
	void SetSideColor(int index) {
		// The frame is placed in the IS-wide gap around the window's current position, so it
		// follows the last ShowWnd. Each line is IS + 1 longer than its edge so that the corners
		// join.
		if (index >= 0 && index < _nViewCount) {
			LayoutParams lp = (LayoutParams) _vs[index].getLayoutParams();
			System.out.println("xyz_setside:" + index + "," + lp.x + "," + lp.y
					+ "," + lp.width + "," + lp.height);
			LayoutParams lp0 = new LayoutParams(lp.width + (IS + 1), IS, lp.x - IS,
					lp.y - IS);
			LayoutParams lp1 = new LayoutParams(IS, lp.height + (IS + 1), lp.x
					+ lp.width, lp.y);
			LayoutParams lp2 = new LayoutParams(lp.width + (IS + 1), IS, lp.x,
					lp.y + lp.height);
			LayoutParams lp3 = new LayoutParams(IS, lp.height + (IS + 1), lp.x - IS,
					lp.y - IS);
			_line[0].setLayoutParams(lp0);
			_line[1].setLayoutParams(lp1);
			_line[2].setLayoutParams(lp2);
			_line[3].setLayoutParams(lp3);
		}
	}

	/**
	 * 执行选中操作
	 * 
	 * @param index
	 * @param nClickedCount
	 */
	public void Selected(int index, int nClickedCount) {
		// A window without a channel (the 9th of 8) is not selected: the controls need one.
		if (index >= 0 && index < _nViewCount && _objs[index] != null) {
			_nSelected = index;
			// A second click within the delay gives a count of 2 or more, which toggles maximise
			// before the frame moves and before the listener is told it was a double click.
			if (nClickedCount > 1) {
				MaxOrRestore();
			}

			SetSideColor(index);
			_listener.OnClickWnd(_objs[index], nClickedCount > 1);
		}
	}

	/**
	 * 窗口最大化显示与恢复显示
	 */
	public void MaxOrRestore() {
		// Toggles between one cell and the last multi-cell layout; with nType 1 the page start
		// equals the selected index, so the maximised window is the selected one.
		ShowWnd(-1, _nShowType == 1 ? _nLastType : 1);
	}
	
	@Override
	public void onClick(View v) {
		// The first click on a window posts DOUBLE_CLICKED 300 ms later; further clicks on the
		// same window before then only raise the count, which the handler reads when the message
		// arrives.
		if (v.equals(_lastClieckView)) {
			_nClickedCount++;
		} else {
			_nClickedCount = 1;
			Message msg = new Message();
			msg.what = DOUBLE_CLICKED;
			msg.obj = v;
			_handler.sendMessageDelayed(msg, 300);
		}
		_lastClieckView = v;
	}

	/**
	 * Bound to the looper of the thread that constructs the control, so Selected runs on that
	 * thread.
	 */
	protected MyHandler _handler = new MyHandler();
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOUBLE_CLICKED: {
				if (msg.obj != null && msg.obj instanceof View) {
					Integer index = (Integer) ((View) msg.obj).getTag();
					if (index != null && index != -1)
						Selected(index, _nClickedCount);
					// The reset comes after Selected, so the next click starts a fresh 300 ms
					// window.
					_nClickedCount = 0;
					_lastClieckView = null;
				}
				break;
			}
			}
		}
	};

}
