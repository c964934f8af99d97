package com.mobile.hyt;

import android.view.View;

/**
 * Callbacks for a video window's clicks, visibility, rolling and play button.
 */
public interface IClickVideoWindow {

    void OnClickWnd(Object o, boolean bClick);
    void OnVisibility(Object o, boolean bClick);

    int OnWndRoll(int nCmd, int nDiretion, int nVelocity);

    public void onClickPlayBtn(View view,int position);
}
