/*
 * Turns a drag that starts at the left edge into a slide of the first child, the page content.
 * onInterceptTouchEvent watches down and move events and, once a drag is seen, takes the rest of
 * the gesture from the children. onTouchEvent then moves the content and, on release, finishes the
 * activity or slides the content back. downX, downY and dragging carry the gesture between both
 * methods and are reset on each down.
 */
package com.ss.android.evvidex.common.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that a drag from the left edge to the right moves the page
 * away; released past a third of the width, the activity finishes, else the page slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final float EDGE_DP = 24f;
    private static final float FINISH_FRACTION = 1f / 3f;

    private Activity mActivity;
    private final int touchSlop;
    private final float edgeSize;
    private float downX;
    private float downY;
    private boolean dragging;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The edge strip in pixels: at density 3 it is 72 px wide.
        edgeSize = EDGE_DP * context.getResources().getDisplayMetrics().density;
    }

    /** Moves the activity's content into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        attachToActivity(activity, false);
    }

    /**
     * With contentPlacedByCaller, only the activity to finish is taken; the caller puts this
     * layout and the content where they go.
     */
    public void attachToActivity(Activity activity, boolean contentPlacedByCaller) {
        mActivity = activity;
        if (contentPlacedByCaller || activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // With no child in the decor there is nothing to wrap, so the layout stays out of the
        // window.
        if (decor.getChildCount() == 0) {
            return;
        }
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        // The layout takes the place of the decor's first child, so the whole window content moves
        // with the drag.
        decor.addView(this);
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = Math.abs(ev.getY() - downY);
                // A drag needs three things: a down inside the edge strip, a move further right
                // than the touch slop, and more sideways than vertical movement. A down at x=40
                // followed by a move to x=90 with y shifted by 10 gives dx=50 against dy=10.
                if (downX <= edgeSize && dx > touchSlop && dx > dy) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down arrives here only when no child took it. Claiming it inside the edge
                // strip lets the following moves come here.
                return downX <= edgeSize;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float moveDx = event.getX() - downX;
                    float moveDy = Math.abs(event.getY() - downY);
                    if (downX <= edgeSize && moveDx > touchSlop && moveDx > moveDy) {
                        dragging = true;
                    }
                }
                if (dragging) {
                    // Math.max keeps the page from moving left of its resting place.
                    content.setTranslationX(Math.max(0, event.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On a 1080 px wide layout, a release with the page moved more than 360 px
                // finishes the activity; anything less slides back to 0.
                if (dragging && content.getTranslationX() > getWidth() * FINISH_FRACTION && mActivity != null) {
                    content.animate().translationX(getWidth()).withEndAction(() -> {
                        if (!mActivity.isFinishing()) {
                            mActivity.finish();
                            // Turns off the window's exit animation, since the page has already
                            // slid off.
                            mActivity.overridePendingTransition(0, 0);
                        }
                    }).start();
                } else {
                    content.animate().translationX(0).start();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
