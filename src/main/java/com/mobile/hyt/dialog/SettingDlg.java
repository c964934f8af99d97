/*
 * Builds the settings screen into ll_settings as three rows (Help, a soft/hard decoding spinner
 * and Check Update) and puts the app name and version in the title. The decoding choice is stored
 * through SPUtil under "device_decoding_type", where true means soft decoding. A Help click opens
 * GuideActivity. An Update click either shows the cached result dialog again or shows progress and
 * sends FunSDK.TestUpdate. The reply comes to OnFunSDKResult, which builds a MyAlertDialog whose
 * OK button starts UpdateService when an update was offered. mContext is cast to Activity in
 * several places, so it must be one.
 */
package com.mobile.hyt.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.APPUpdate;
import com.lib.sdk.struct.PicUpdate;
import com.mobile.hyt.R;
import com.mobile.hyt.activity.GuideActivity;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.service.UpdateService;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.SPUtil;
import com.mobile.hyt.view.MyAlertDialog;
import com.ui.base.APP;

public class SettingDlg implements View.OnClickListener, IFunSDKResult {

    public enum SettingType {
        HELP, ALARM, UPDATE, ENCODING
    }

    /**
     * Only read in the 5007 branch, where it makes a "newest version" result get dismissed without
     * being shown; it is reset to false there.
     */
    private boolean isAutoCheck = false;
    private LinearLayout setting;
    private Context mContext;
    private View mView;
    private LayoutInflater inflater;
    private SPUtil util;
    private Spinner sp;
    private ArrayAdapter<CharSequence> adapter;
    private int _user;
    /**
     * Cached after the first successful check; later Update clicks show it again without asking
     * the server.
     */
    private MyAlertDialog dialog;
    private TextView title;
    private String versionName;

    public SettingDlg(Context context, View view) {
        this.mContext = context;
        this.mView = view;
        this.inflater = LayoutInflater.from(mContext);
        this.util = SPUtil.getInstance(mContext);
        init();
        // Registered after init(); _user is only used by CheckUpdate, which can run only from a
        // click after the constructor returns.
        _user = FunSDK.RegUser(this);
    }

    private void CheckUpdate() {
        // Sends the installed version plus a fixed picture name and date, serialized by
        // G.ObjToBytes, to Config's server. Replies reach OnFunSDKResult, where only what 5007 is
        // handled.
        APPUpdate app = new APPUpdate();
        G.SetValue(app.st_1_APPVision, MyUtils.getVersion(mContext));
        PicUpdate pic = new PicUpdate();
        G.SetValue(pic.st_1_PicName, "pic_1.png");
        G.SetValue(pic.st_2_PicTime, "2013-12-06");
        FunSDK.TestUpdate(_user, G.ObjToBytes(app), G.ObjToBytes(pic), 1,
                Config.SERVER_IP, Config.SERVER_PORT, 0);
    }

    private MyAlertDialog CreateDlg(int downType) {
        final MyAlertDialog dialog = new MyAlertDialog(mContext);
        dialog.setPositiveButton(mContext.getString(R.string.OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // OK starts UpdateService only when the title is set and differs from the
                        // "newest version" text. With a null title it just dismisses.
                        if (dialog.getTitle() != null
                                && !dialog.getTitle().equals(
                                mContext
                                        .getString(R.string.Version_newest))) {
                            mContext.startService(new Intent(mContext, UpdateService.class));
                        }
                        dialog.dismiss();
                    }
                });
        // Only the value 1 adds a Cancel button; any other downType gives a dialog with OK alone.
        if (downType == 1) {
            dialog.setNegativeButton(mContext.getString(R.string.Cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
        }
        dialog.setCancelable(true);
        return dialog;
    }

    @SuppressLint("NewApi")
    private void init() {
        title = (TextView) mView.findViewById(R.id.title);

        setting = (LinearLayout) mView.findViewById(R.id.ll_settings);
        setting.addView(addItem(SettingType.HELP, mContext.getText(R.string.Help), true,null));

        adapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_spinner_dropdown_item);

        adapter.addAll(mContext.getString(R.string.Soft_decoding),
                mContext.getString(R.string.Hard_decoding));

        sp = new Spinner(mContext);
        sp.setAdapter(adapter);
        // The stored flag defaults to true, which selects index 0 (soft decoding); false selects
        // index 1.
        if (util.getSettingParam("device_decoding_type", true)) {
            sp.setSelection(0, true);
        } else {
            sp.setSelection(1, true);
        }
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                switch (position) {
                    case 0:
                        util.setSettingParam("device_decoding_type", true);
                        break;
                    case 1:
                        // Hard decoding is not allowed below API 16 or on Android 4.1.x
                        String version = android.os.Build.VERSION.RELEASE;
                        // For example, SDK 16 with release "4.1.2" is refused, while SDK 17 with
                        // "4.2" is accepted and stores false.
                        if (android.os.Build.VERSION.SDK_INT >= 16
                                && !version.equals("4.1")
                                && !version.equals("4.1.2")
                                && !version.equals("4.1.1")) {
                            util.setSettingParam("device_decoding_type", false);
                        } else {
                            // A refused choice moves the spinner back to soft decoding and shows a
                            // toast.
                            sp.setSelection(0, true);
                            Toast.makeText(mContext, R.string.VerSion_TooLow,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Resulting order: Help, divider, decoding row with the spinner, divider, Check Update.
        // Only the decoding row has no touch highlight.
        setting.addView(addLine());
        setting.addView(addItem(SettingType.ENCODING, mContext.getText(R.string.setting_decoding), false, sp));
        setting.addView(addLine());
        setting.addView(addItem(SettingType.UPDATE, mContext.getText(R.string.Check_Update), true, null));

        try {
            // If the lookup fails, versionName stays null and the title text is left unchanged.
            versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(MyUtils.notEmpty(versionName)){
            // Adds a "v" prefix unless one is already there, in either case: "1.2.3" becomes
            // "v1.2.3", so the title reads app_name followed by " v1.2.3".
            if(!versionName.toLowerCase().startsWith("v")){
                versionName = "v"+versionName;
            }
            title.setText(new StringBuilder(mContext.getString(R.string.app_name)).append(" ").append(versionName).toString());
        }
    }

    @Override
    public void onClick(View v) {
        Object type = v.getTag();
        // Rows carry their SettingType as the tag. ENCODING matches no case, so a click on that
        // row does nothing here.
        if ((null != type) && (type instanceof SettingType)) {
            Intent intent = new Intent();
            switch ((SettingType) type) {
                case HELP:
                    intent.setClass(mContext, GuideActivity.class);
                    intent.setFlags(1);
                    mContext.startActivity(intent);
                    break;
                case UPDATE:
                    // 检测更新
                    if (this.dialog != null) {
                        this.dialog.show();
                    } else {
                        // If APP has no current activity, or it is finishing, mContext is set as
                        // current before the progress is shown.
                        if (APP.CurActive() == null
                                || APP.CurActive().isFinishing()) {
                            APP.SetCurActive((Activity) mContext);
                        }
                        APP.setProgressCancelable(true);
                        APP.ShowProgess(R.string.Check_Update);
                        CheckUpdate();
                    }
                    break;
            }
        }
    }

    private View addItem(SettingType type, CharSequence name,
                         boolean isPress, View val) {
        // Inflated against setting for its layout params but not attached; the caller adds the
        // view.
        View v = inflater.inflate(R.layout.item_setting, setting, false);
        TextView title = (TextView) v.findViewById(R.id.tv_setting_title);
        FrameLayout value = (FrameLayout) v.findViewById(R.id.fl_setting_val);
        title.setText(name);
        if (null != val) value.addView(val);
        v.setTag(type);
        if (isPress) {
            // Grey on press, white on release. Returning false leaves the event unconsumed, so the
            // click listener still fires.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(mContext.getResources()
                                    .getColor(R.color.little_grey));
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundColor(mContext.getResources()
                                    .getColor(android.R.color.white));
                            break;
                    }
                    return false;
                }
            });
        }
        v.setOnClickListener(this);
        return v;
    }

    private View addLine() {
        return inflater.inflate(R.layout.line, setting, false);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Replies that arrive after the activity has begun finishing are ignored.
        Activity act = (Activity) mContext;
        if (act.isFinishing()) {
            return 0;
        }
        switch (msg.what) {
            case 5007:
                APP.HideProgess();
                // A failed check shows its error and keeps no dialog, so the next click asks again.
                if (msg.arg1 < 0) {
                    APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                    break;
                }
                APPUpdate obj = new APPUpdate();
                // Starts at 0, so an arg1 of 0 gives the "newest version" dialog without Cancel.
                obj.st_0_SignUpdate = 0;
                // Only a positive arg1 fills obj from ex.pData. For example, arg1 0 keeps
                // SignUpdate 0, which gives an OK-only "newest version" dialog whose OK just
                // dismisses.
                if (msg.arg1 > 0) {
                    G.BytesToObj(obj, ex.pData);
                }
                this.dialog = CreateDlg(obj.st_0_SignUpdate);
                if (obj.st_0_SignUpdate == 1) {// 需要升级
                    this.dialog.setTitle(G.ToString(obj.st_3_APPUpdateTip));
                } else {
                    // The dialog is still created and cached, so a later Update click shows the
                    // "newest version" dialog without a new check.
                    if (isAutoCheck) {
                        dialog.setTitle(mContext
                                .getString(R.string.Version_newest));
                        dialog.dismiss();
                        isAutoCheck = false;
                        break;
                    }
                    dialog.setTitle(mContext
                            .getString(R.string.Version_newest));
                }
                dialog.show();
                break;
            default:
                break;
        }
        return 0;
    }
}
