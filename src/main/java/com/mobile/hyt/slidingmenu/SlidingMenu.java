/*
 * Lays a menu view under a front frame that holds the activity's former content, and opens or
 * closes the menu by its visibility plus a sideways offset of that frame. attachToActivity must
 * run after the activity has its content, setBehindOffsetRes before setMenu, and setMenu before
 * showMenu, showContent or toggle. mShowing drives layout, drawing and touch: onLayout shifts the
 * front frame, dispatchDraw paints the shadow at the frame's new left edge, and the touch methods
 * take events on the visible strip to close the menu.
 */
package com.mobile.hyt.slidingmenu;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A left menu behind an activity's content. attachToActivity moves the content into this frame's
 * front layer; showing the menu moves that layer aside so that only the behind offset of it stays
 * in sight, with the shadow drawable at its edge; a tap on that part, toggle or showContent puts it
 * back. The menu opens and closes at once, so the fade, the touch mode and the scroll scale of a
 * sliding menu have nothing to shape and are not kept.
 */
public class SlidingMenu extends FrameLayout {

    /**
     * Front layer; it is added first, so the menu later inserted at index 0 lies under it.
     */
    private final FrameLayout mAbove;
    private View mMenu;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadow;
    /**
     * True while the menu is open; read by layout, drawing and touch handling.
     */
    private boolean mShowing;

    public SlidingMenu(Activity activity) {
        super(activity);
        mAbove = new FrameLayout(activity);
        addView(mAbove);
    }

    /** Only the left menu (0) is used. */
    public void setMode(int mode) {
    }

    public void setShadowWidth(int pixels) {
        mShadowWidth = pixels;
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getResources().getDimensionPixelSize(resId));
    }

    /** The width of the content left in sight while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float degree) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
    }

    public void setBehindScrollScale(float scale) {
    }

    /** Takes the activity's content (slideStyle 1: the content only) into the front layer. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Each child is removed before it is added elsewhere, since a view can have only one
        // parent; index 0 is taken every time because removal shifts the rest down.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            mAbove.addView(child);
        }
        // The content frame now holds only this menu, which holds the old content.
        content.addView(this);
    }

    /** The menu fills the screen but the behind offset at its right. */
    public void setMenu(int layoutRes) {
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The behind offset is read here, so setBehindOffsetRes must come first for the menu to
        // end where the content strip begins.
        lp.rightMargin = mBehindOffset;
        mMenu.setVisibility(GONE);
        // Index 0 draws the menu under the front layer.
        addView(mMenu, 0, lp);
    }

    public boolean isMenuShowing() {
        return mShowing;
    }

    public void toggle() {
        if (mShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        mShowing = true;
        mMenu.setVisibility(VISIBLE);
        // Layout is requested because onLayout applies the offset.
        requestLayout();
    }

    public void showContent() {
        mShowing = false;
        mMenu.setVisibility(GONE);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mShowing) {
            // Applied after the normal layout, which puts the frame back at 0 on every pass: a
            // width of 1080 and an offset of 200 move its left edge to 880, leaving 200px of
            // content in sight.
            mAbove.offsetLeftAndRight(getWidth() - mBehindOffset);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowing && mShadow != null) {
            // The shadow's right edge meets the content's left edge, and it reaches mShadowWidth
            // pixels over the menu.
            mShadow.setBounds(mAbove.getLeft() - mShadowWidth, 0, mAbove.getLeft(), getHeight());
            mShadow.draw(canvas);
        }
    }

    /** While the menu shows, the content's part in sight only closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the touch here keeps it from the content's own views.
        return mShowing && ev.getX() >= mAbove.getLeft();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mShowing || ev.getX() < mAbove.getLeft()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Closes on lift, and the whole gesture on the strip is consumed.
            showContent();
        }
        return true;
    }
}
