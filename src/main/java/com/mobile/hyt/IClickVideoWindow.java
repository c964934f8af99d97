/*
 * Callbacks a video window host implements for clicks, visibility changes, window rolling and play
 * button taps.
 */
package com.mobile.hyt;

import android.view.View;

public interface IClickVideoWindow {

    void OnClickWnd(Object o, boolean bDouble);
    void OnVisibility(Object o, boolean bVisibility);

    int OnWndRoll(int nStartIndex, int nDirect, int nCurShowType);

    public void onClickPlayBtn(View view,int position);
}
