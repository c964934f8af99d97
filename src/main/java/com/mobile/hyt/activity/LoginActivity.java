/*
 * Login screen that restores saved credentials and check-box states from SPUtil, may log in
 * straight away, and opens MyEyeMainActivity once the SDK answers. A network login goes through
 * login(), which saves the check-box choices and credentials before asking FunSDK for the device
 * list. A local login opens a database file under the media path instead. Replies come back
 * through OnFunSDKResult, where message 5000 either shows the SDK error or hands the returned data
 * to DataCenter and finishes this screen. Back must be pressed twice within three seconds to exit
 * the app.
 */
package com.mobile.hyt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.APPUpdate;
import com.lib.sdk.struct.PicUpdate;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.utils.MyToast;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.SPUtil;
import com.ui.base.APP;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity
{
	/**
	 * Counts Back presses inside the current three-second window: at 0 a press shows the exit
	 * hint, at 1 a press exits the app.
	 */
	private int	_nKeyBackCount;

	private EditText		etUser;
	private EditText		etPwd;
	private String			username;
	private String			pwd;
	
	public LoginActivity(){
		_nKeyBackCount = 0;
	}
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.login);
		initView();
		initData();
		MyEyeApplication.getInstance().addActivity(this);
	}
	

	private void initView(){
		etUser = (EditText)findViewById(R.id.etUser);
		etPwd = (EditText)findViewById(R.id.etPwd);
		
		// Each check image takes value 0 with the unselected drawable and 1 with the selected one;
		// GetIntValue and SetValue read and write those values later.
		InitImageCheck(R.id.btnRePwd, R.drawable.btn_unselected, 0, R.drawable.btn_selected, 1);
		InitImageCheck(R.id.btnAutoLogin, R.drawable.btn_unselected, 0, R.drawable.btn_selected, 1);
	
	}
	
	/**
	 * True only when the starting intent carries LoginInSide set to true, as the logout button of
	 * MyEyeMainActivity does; a missing extras bundle counts as false.
	 */
	boolean IsInsideLogin()
	{
		Bundle ex = this.getIntent().getExtras();
		if(ex == null)
			return false;
		return ex.getBoolean("LoginInSide");
	}
	
	private void initData(){
		APP.SetCurActive(this);
		
		//是否默认记住密码
		boolean pwdRemember = SPUtil.getInstance(this).getSettingParam("user_is_remember_pwd", true);
		// Remember-password defaults to on when nothing is saved, so a first run shows the box
		// checked.
		SetValue(R.id.btnRePwd, pwdRemember ? 1 : 0);
		if(pwdRemember){
			etPwd.setText(SPUtil.getInstance(this).getSettingParam("user_password", ""));
		}
		//是否默认自动登录
		boolean autoLogin = SPUtil.getInstance(this).getSettingParam("user_is_auto_login", false);
		SetValue(R.id.btnAutoLogin, autoLogin ? 1 : 0);
		
		username = SPUtil.getInstance(this).getSettingParam("user_username", "");
		etUser.setText(username);
		// pwd is read back from the field, so it is empty whenever remember-password is off.
		pwd = etPwd.getText().toString();
		
		if(MyUtils.notEmpty(username)){
			etPwd.requestFocus();
			
			// Auto-login runs only with a saved username, a restored password and the auto-login
			// flag, and never after a logout, which sets LoginInSide.
			if(!IsInsideLogin()){
				if(MyUtils.notEmpty(pwd)){
					if(SPUtil.getInstance(this).getSettingParam("user_is_auto_login", false)){
						login(username, pwd);
					}
				}
			}
		}
	}
	
	@Override
	public void OnClicked(int id)
	{
		switch (id)
		{
		case R.id.tvRePwd:// 记住密码选择文字上点击
			SetValue(R.id.btnRePwd, GetIntValue(R.id.btnRePwd)==0? 1:0);
			break;
		
		case R.id.tvAutoLogin:// 自动登录选择文字上点击
			SetValue(R.id.btnAutoLogin, GetIntValue(R.id.btnAutoLogin)==0? 1:0);
			break;

		case R.id.btnLogin://登录
			username = etUser.getText().toString();
			pwd = etPwd.getText().toString();
			
			if(MyUtils.isEmpty(username)){
				Toast.makeText(this, getString(R.string.UserNameEmpty), Toast.LENGTH_SHORT).show();
			}else{
				if(MyUtils.isEmpty(pwd)){
					Toast.makeText(this, getString(R.string.Password_empty), Toast.LENGTH_SHORT).show();
				}else{
					login(username,pwd);
					// Login type 1 marks a network login; the local button sets 2 and logout
					// resets it to 0.
					DataCenter.Instance().setmLoginSType(1);
				}
			}
			break;
	    case R.id.btnReg://注册
	    	Intent intent = new Intent(this,RegitsterActivity.class);
	    	startActivity(intent);
			break;
	    case R.id.btnPwd://修改密码
			intent = new Intent(this,ModifypwdActivity.class);
			startActivity(intent);
			break;
	    case R.id.btnLocal://本地登录
	    	// Local mode skips the server: the SDK is initialised on DBFile.db under the media
	    	// path and the device list is requested with empty credentials.
	    	String databasePath = MyUtils.getMediaPath(this)+"/DBFile.db";
			Log.e(TAG, "DATABASE ---> "+databasePath);
			FunSDK.SysInitLocal(databasePath);
			FunSDK.SysGetDevList(GetId(), "", "", 0);
			DataCenter.Instance().setmLoginSType(2);
			break;

		default:
			break;
		}
	}
	
	
	private void login(String username,String pwd){
		// The network is initialised with the configured server before the device list request at
		// the end of this method.
		FunSDK.SysInitNet(Config.SERVER_IP, Config.SERVER_PORT);
		
		SPUtil.getInstance(this).setSettingParam("user_is_auto_login", GetIntValue(R.id.btnAutoLogin) == 1);
		SPUtil.getInstance(this).setSettingParam("user_is_remember_pwd", GetIntValue(R.id.btnRePwd) == 1);
		SPUtil.getInstance(this).setSettingParam("user_username", username);
		// The password is stored only when remember-password is checked; otherwise an empty string
		// replaces any earlier saved one.
		SPUtil.getInstance(this).setSettingParam("user_password", GetIntValue(R.id.btnRePwd) == 1 ? pwd : "");
		// DataCenter keeps the password in memory for the session whatever the remember choice.
		DataCenter.Instance().strPassword = pwd;
		
		// The progress dialog cannot be cancelled, so the screen stays blocked until
		// OnFunSDKResult hides it.
		APP.setProgressCancelable(false);
		APP.ShowProgess(R.string.Logining);
		FunSDK.SysGetDevList(GetId(), username, pwd, 0);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet = true;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// The post-increment tests the old count: the first press shows the hint and
				// starts the reset timer, the second exits; bRet stays true so Back is consumed
				// either way.
				switch (_nKeyBackCount++)
				{
					case 0:
						MyToast.makeTextShort(this, R.string.Press_again_exit, true);
						Timer timer = new Timer();
						// After 3000 ms the count returns to 0 and the timer thread is cancelled,
						// so a slow second press only shows the hint again.
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								_nKeyBackCount = 0;
								timer.cancel();
							}
						}, 3000);
						break;
					case 1:
						MyEyeApplication.getInstance().exit();
						break;
				} // end switch _nKeyBackCount
				break;

			default:
				bRet = super.onKeyDown(keyCode, event);
		} // end switch

		return bRet;

	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex)
	{
		if (msg.what == 5000) {
			APP.HideProgess();
			// A negative arg1 is an error code, shown together with the text the SDK supplied.
			if(msg.arg1 < 0){
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			}else{
				// The returned device data goes to DataCenter before MyEyeMainActivity starts,
				// then this screen is finished.
				DataCenter.Instance().UpdateData(ex.pData);
				Intent tryit=new Intent(this, MyEyeMainActivity.class);
				startActivity(tryit);
				APP.HideProgess();
				finish();
			}
		}else if(msg.what==5007&&msg.arg1>=0){
			APPUpdate app = new APPUpdate();
			G.BytesToObj(app, ex.pData);
			// arg2 holds the number of PicUpdate records, which sit in pData right after the
			// APPUpdate structure, hence the offset G.Sizeof(app); with arg2 = 3, three records
			// are created and filled from that offset.
			if(0<msg.arg2){
				PicUpdate[] infos=new PicUpdate[msg.arg2];
				for(int i=0;i<msg.arg2;i++){
					infos[i]=new PicUpdate();					
				}
				G.BytesToObj(infos, ex.pData, G.Sizeof(app));
				return 0;
			}
		}
		return 0;
	}
}
