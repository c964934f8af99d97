/*
 * Password change screen: it checks the username format and that the two new-password entries
 * match, then asks FunSDK to change the password and closes when message 5003 reports success.
 * Cancel and back both finish with RESULT_CANCELED. The form's container switches to vertical
 * centring while the soft keyboard is open.
 */
package com.mobile.hyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.view.InputMethodRelativeLayout;
import com.ui.base.APP;

public class ModifypwdActivity extends BaseActivity {
	
	private Button mOkBtn;
	private Button mCancelBtn;
	private EditText mUserNameEt;
	private EditText mOldPassWordEt;
	private EditText mNewPassWordEt;
	private EditText mEnsurePassWordEt;
	
	private InputMethodRelativeLayout base;
	private LinearLayout llLogin;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modifypwd);
		init();
		MyEyeApplication.getInstance().addActivity(this);
	}

	private void init() {
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);
		base = (InputMethodRelativeLayout) findViewById(R.id.imrl_modifypwd_base);
		llLogin = (LinearLayout) findViewById(R.id.ll_modifypwd);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);

		mUserNameEt = (EditText) findViewById(R.id.username);
		mOldPassWordEt = (EditText) findViewById(R.id.oldpasswd);
		mNewPassWordEt = (EditText) findViewById(R.id.newpasswd);
		mEnsurePassWordEt = (EditText) findViewById(R.id.surepwd);
	
		
		base.setOnSizeChangedListenner(new InputMethodRelativeLayout.OnSizeChangedListenner() {

			@Override
			public void onSizeChange(boolean keyboardShown, int w, int h) {
				if (keyboardShown) {
					llLogin.setGravity(Gravity.CENTER_VERTICAL);
				} else {
					llLogin.setGravity(Gravity.CENTER);
				}
			}
		});
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.cancel_btn:
			Intent cancelit = new Intent(ModifypwdActivity.this,
					LoginActivity.class);
			// The intent naming LoginActivity is only the result data; no activity is started.
			setResult(RESULT_CANCELED, cancelit);
			finish();
			break;
		case R.id.back_btn:
			Intent backit = new Intent(ModifypwdActivity.this,
					LoginActivity.class);
			setResult(RESULT_CANCELED, backit);
			finish();
			break;
		case R.id.ok_btn://保存
			// The network is initialised before any check, so it also runs when validation fails
			// below.
			FunSDK.SysInitNet(Config.SERVER_IP, Config.SERVER_PORT);
			String username = mUserNameEt.getText().toString();
			if(MyUtils.isEmpty(username)){
				Toast.makeText(this, R.string.UserNameEmpty, Toast.LENGTH_SHORT).show();
				return;
			}
			// Usernames must be 3 to 20 letters, digits, underscores or hyphens: "ab" and "user
			// name" are rejected, "cam_01" passes.
			if(!MyUtils.isPatternMatches(username, "^[A-Za-z0-9_-]{3,20}$")){
				Toast.makeText(this, R.string.Invalid_Username, Toast.LENGTH_SHORT).show();
				return;
			}
			// Both the old and the new password must be non-empty; the confirmation is then
			// compared with the new one, so an empty confirmation fails as a mismatch.
			if (!MyUtils.isEmpty(mNewPassWordEt.getText().toString()) && !MyUtils.isEmpty(mOldPassWordEt.getText().toString())) {
				if(!mEnsurePassWordEt.getText().toString().equals(mNewPassWordEt.getText().toString())){//两次输入的密码不同
					Toast.makeText(getApplicationContext(), R.string.Password_not_same, Toast.LENGTH_SHORT).show();
					return;
				}else{
					APP.ShowProgess(R.string.Waiting2);
					// The same three fields are read again through GetEditText by view id.
					FunSDK.SysPswChange(GetId(), GetEditText(R.id.username), GetEditText(R.id.oldpasswd)
							, GetEditText(R.id.newpasswd), 0);
				}

			} else {
				Toast.makeText(getApplicationContext(), R.string.Password_empty,
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex)
	{
		if (msg.what == 5003) {// 修改密码
			// A negative arg1 shows the SDK's error text and keeps the screen open for another
			// try.
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			} else {
				APP.HideProgess();
				Toast.makeText(this,R.string.Modify_pwd_success, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		return 0;
	}
	

}
