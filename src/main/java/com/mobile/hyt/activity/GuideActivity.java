/*
 * Builds one swipe page per string in PAGES from the guide_page layout and shows them in a
 * ViewPager. The start button is the only click acted on. The SDK result hook does nothing,
 * because this screen sends no requests.
 */
package com.mobile.hyt.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.BannerAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide pages. Opened by WelcomeActivity on the first start, leaving them stores
 * guide_activity=false in my_pref (so the next start goes to login) and opens LoginActivity;
 * opened from Help in the settings (intent flags 1) they just close.
 */
public class GuideActivity extends BaseActivity {

    /**
     * Page order is swipe order; adding a string here adds a page.
     */
    private static final int[] PAGES = {R.string.guide_live, R.string.guide_records,
            R.string.guide_alarms};

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        List<View> pages = new ArrayList<View>();
        for (int text : PAGES) {
            View page = View.inflate(this, R.layout.guide_page, null);
            ((TextView) page.findViewById(R.id.tv_guide)).setText(text);
            pages.add(page);
        }
        ((ViewPager) findViewById(R.id.vp_guide)).setAdapter(new BannerAdapter(pages));
    }

    @Override
    public void OnClicked(int id) {
        if (id == R.id.btn_guide_start) {
            // Bit 0 clear means the first-start path: store the flag and go to login before
            // closing.
            if ((getIntent().getFlags() & 1) == 0) {
                SPUtil.getInstance(this).setSettingParam("guide_activity", false);
                openActivity(LoginActivity.class);
            }
            finish();
        }
    }

    /**
     * Required by BaseActivity; it always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
