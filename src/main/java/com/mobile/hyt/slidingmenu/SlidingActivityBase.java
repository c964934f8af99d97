/*
 * Contract for an activity that hosts a SlidingMenu. The view behind the content can be set from a
 * view, from a view with layout params, or from a layout resource. The primary or secondary menu
 * can be toggled, shown, or replaced by the content.
 */
package com.mobile.hyt.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

    public void setBehindContentView(View view,
    		ViewGroup.LayoutParams layoutParams);

    public void setBehindContentView(View view);

    public void setBehindContentView(int layoutResID);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean b);
}
