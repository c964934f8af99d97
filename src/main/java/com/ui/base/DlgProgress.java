/*
 * A semi-transparent dialog (alpha 0.7) that shows a line of progress text and ignores the Back
 * key. Show sets the text directly and displays the dialog. UpdateText only stores the text and
 * posts a message, and the handler applies it to the TextView on its own thread.
 */
package com.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mobile.hyt.R;

public class DlgProgress extends Dialog
{
	TextView _textView;
	String _text;
	/**
	 * A Handler created with the no-argument constructor is bound to the Looper of the thread that
	 * constructs the dialog.
	 */
	MyHandler _handler = new MyHandler();
	
	public DlgProgress(Context context, int theme) 
	{
		super(context,theme);

		this.setContentView(R.drawable.dlg_progress);
		_textView = (TextView)findViewById(R.id.textView1);
		
		Window window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.alpha = 0.7f;
		window.setAttributes(wl);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean res = true;
        switch (keyCode)
        {
        	// Back returns true without reaching super, so the key is consumed and the dialog
        	// stays open.
        	case KeyEvent.KEYCODE_BACK:
        		break;
    		default:
    			res = super.onKeyDown(keyCode, event);
        }
        
        return res;
    }
    
    public void Show(String text)
    {
    	_text = text;
		_textView.setText(text);
        this.show();
    }
    
    public void UpdateText(String text)
    {
    	_text = text;
    	// The handler ignores the message code; any message copies the latest _text into the view.
    	_handler.sendEmptyMessage(100);
    }
    
  	class MyHandler extends Handler 
    {
  		@Override
  		public void handleMessage(Message msg)
  		{
  			super.handleMessage(msg);
  			
  			_textView.setText(_text);
  		}
  	}
}
