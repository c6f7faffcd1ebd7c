/*
 * Guards both touch entry points the same way. With touch off, each returns false at once;
 * otherwise the ViewPager result is passed on. An IllegalArgumentException thrown from it becomes
 * false, so the gesture is dropped rather than stopping the app.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that survives the multi-touch IllegalArgumentException of its touch handling and
 * can be kept from paging by touch (setCanTouch(false)).
 */
public class ViewPagerFixed extends ViewPager {

    private boolean mCanTouch = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false from both methods means the pager neither intercepts nor consumes
        // touches, so its children and parents still receive them.
        if (!mCanTouch) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mCanTouch) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
