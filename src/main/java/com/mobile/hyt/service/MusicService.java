/*
 * Bound service that loads one alarm sound into a single-stream SoundPool and plays it on request.
 * Loading is asynchronous: onLoadComplete stores the sample id and posts SOUND_LOAD_OK to a
 * handler that sets mBinit. onplay stays silent until then, and again once destory has released
 * the pool. Clients reach the instance through Localbinder.getService.
 */
package com.mobile.hyt.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.mobile.hyt.R;

public class MusicService extends Service implements SoundPool.OnLoadCompleteListener{

	private MyHandler mHandler = null;
	private static final int SOUND_LOAD_OK = 1;
	private int mSoundid;
	private boolean mBinit = false;
	
	SoundPool m_MusicMP;
	Localbinder mbinder = new Localbinder();
	public class Localbinder extends Binder
	{
		public MusicService getService()
		{
			return MusicService.this;
		}
		
	}
	 
	@Override
	public IBinder onBind(Intent intent)
	{
		return mbinder;
	}
	@Override
	public void onCreate()
	{
		mHandler = new MyHandler();
		m_MusicMP = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
		
		m_MusicMP.load(this, R.raw.alarmsound, SOUND_LOAD_OK);
		m_MusicMP.setOnLoadCompleteListener(this);
		
		super.onCreate();
		
	} 
	
	
	public void  destory()
	{
		if(m_MusicMP!=null)
			m_MusicMP.release();
		m_MusicMP = null;
		
	} 
	public void onplay()
	{
		if (m_MusicMP != null && mBinit)
		{
			// Both volumes are 0.8, priority is SOUND_LOAD_OK << 4 = 16, loop 0 plays the sound
			// once, and the rate is normal.
			m_MusicMP.play(mSoundid, 0.8f, 0.8f, SOUND_LOAD_OK << 4, 0, 1.0f);
		}
	
	}

	/**
	 * When a MediaPlayer finishes, this sends an xm.alarmsound broadcast whose key extra is stop.
	 */
	MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		String BROADCAST = "xm.alarmsound";
		@Override
		public void onCompletion(MediaPlayer mp) {
			Intent intent = new Intent();	
			intent.setAction(BROADCAST);
			intent.putExtra("key", "stop");
			sendBroadcast(intent);   

		}
	};

	    
	    
		@SuppressLint("HandlerLeak")
		private class MyHandler extends Handler
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case SOUND_LOAD_OK:
					{
						mBinit = true;
						
					}
					break;
				
					default:
						break;
				}
				
			}
			
		};

	    @Override  
	    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	    	
	    	// The handler was created in onCreate, so mBinit is set on that thread rather than on
	    	// the thread delivering the load callback.
	    	Message msg  = mHandler.obtainMessage(SOUND_LOAD_OK);
	    	mSoundid = sampleId;
	    	mHandler.sendMessage(msg);
	    }
	 
	    
	    
	    
}
