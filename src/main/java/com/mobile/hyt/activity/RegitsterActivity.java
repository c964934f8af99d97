/*
 * Registration screen that checks the entered fields in a fixed order, stops at the first failure
 * with a toast, and otherwise sends FunSDK.SysUserRegister. The reply arrives as message 5001; on
 * success it returns the username to the caller with RESULT_OK. A keyboard-size listener shifts
 * the form's gravity while the soft keyboard is shown.
 */
package com.mobile.hyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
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

public class RegitsterActivity extends BaseActivity {
    private InputMethodRelativeLayout imrlBase;
    private LinearLayout llReg;
    private String username, pwd, surepwd, email;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.regitster);
        imrlBase = (InputMethodRelativeLayout) findViewById(R.id.imrl_register_base);
        llReg = (LinearLayout) findViewById(R.id.ll_register);
        // While the keyboard is shown the form is only centered vertically; when it hides, full
        // centering returns.
        imrlBase.setOnSizeChangedListenner(new InputMethodRelativeLayout.OnSizeChangedListenner() {
            @Override
            public void onSizeChange(boolean isShown, int w, int h) {
                if (isShown) {
                    llReg.setGravity(Gravity.CENTER_VERTICAL);
                } else {
                    llReg.setGravity(Gravity.CENTER);
                }
            }
        });
        // Adds this screen to the application's activity list.
        MyEyeApplication.getInstance().addActivity(this);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.cancel_btn:
            case R.id.back_btn:
                this.finish();
                break;
            case R.id.ok_btn:
                // The network is initialised with the configured server on every OK press, before
                // any field is checked.
                FunSDK.SysInitNet(Config.SERVER_IP, Config.SERVER_PORT);
                username = GetEditText(R.id.username);
                pwd = GetEditText(R.id.passwd);
                surepwd = GetEditText(R.id.surepwd);
                email = GetEditText(R.id.email);
                // Username must be 3 to 20 letters, digits, underscores or hyphens: "ab" fails,
                // "cam_01" passes; passwords must match exactly and email must pass
                // MyUtils.isEmail.
                if (MyUtils.isEmpty(username)) {
                    Toast.makeText(this, R.string.UserNameEmpty, Toast.LENGTH_SHORT).show();
                } else if (!MyUtils.isPatternMatches(username, "^[A-Za-z0-9_-]{3,20}$")) {
                    Toast.makeText(this, R.string.Invalid_Username, Toast.LENGTH_SHORT).show();
                } else if (MyUtils.isEmpty(pwd)) {
                    Toast.makeText(this, R.string.Password_empty, Toast.LENGTH_SHORT).show();
                } else if (MyUtils.isEmpty(surepwd) || !surepwd.equals(pwd)) {
                    Toast.makeText(this, R.string.Password_not_same, Toast.LENGTH_SHORT).show();
                } else if (MyUtils.isEmpty(email) || !MyUtils.isEmail(email)) {
                    Toast.makeText(this, R.string.Invalid_Email, Toast.LENGTH_SHORT).show();
                } else {
                    // A non-cancelable progress dialog is shown while the request is pending.
                    APP.ShowProgess(R.string.Waiting2);
                    APP.setProgressCancelable(false);
                    FunSDK.SysUserRegister(GetId(), username, pwd, email, 0);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5001:
                // A negative arg1 is an error; otherwise the username goes back in the result
                // Intent so the calling screen can prefill it.
                if (msg.arg1 < 0) {
                    APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                } else {
                    Toast.makeText(this, APP.GetString(R.string.Register_Success), Toast.LENGTH_SHORT).show();
                    Intent data = new Intent(this, LoginActivity.class);
                    data.putExtra("username", username);
                    this.setResult(RESULT_OK, data);
                    APP.HideProgess();
                    this.finish();
                }
                break;

            default:
                break;
        }
        return 0;
    }
}
