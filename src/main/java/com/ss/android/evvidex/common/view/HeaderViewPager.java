/*
 * Lets a drag move this vertical layout by its own scroll offset, so the first child slides up out
 * of sight until mMaxY pixels are gone and the other children take the freed room. onMeasure sets
 * mMaxY from the header's height less the top offset and makes the layout that much taller than
 * its parent gave it. The touch methods turn vertical drags into scrollTo calls, and scrollTo
 * clamps every offset into 0..mMaxY, stores it in mCurY and tells both listeners. A downward drag
 * is only taken while the helper reports that the current page's scrollable view is at its top.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout whose first child is a header that scrolls away as the user drags up, until
 * only topOffset pixels of it remain; the rest (a pager) then fills the view. Dragging down
 * brings the header back once the current page's list is at its top.
 */
public class HeaderViewPager extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /** Told of the scroll at most once every interval milliseconds. */
    public abstract static class OnUiUpdateListener {
        private final long mInterval;
        private long mLastTime;

        public OnUiUpdateListener(long interval) {
            mInterval = interval;
        }

        public abstract void onScrollForUpdateUi(int curY, int maxY);

        /**
         * Calls through when forced or when at least mInterval ms have passed since the last call;
         * with interval 100 and calls at 0, 40 and 120 ms after a delivered one, the call at 40 is
         * dropped.
         */
        void update(int curY, int maxY, boolean force) {
            long now = SystemClock.uptimeMillis();
            if (force || now - mLastTime >= mInterval) {
                mLastTime = now;
                onScrollForUpdateUi(curY, maxY);
            }
        }
    }

    private final HeaderScrollHelper mScrollHelper = new HeaderScrollHelper();
    private final Scroller mScroller;
    private final int mTouchSlop;
    /**
     * Pixels of the header left showing at full scroll; onMeasure reads it, which is why the
     * setter requests a layout.
     */
    private int mTopOffset;
    /**
     * Largest scroll offset, the header height minus mTopOffset, never negative.
     */
    private int mMaxY;
    private int mCurY;
    /**
     * mDownY is where the gesture began and is checked against the touch slop; mLastY is the
     * previous event's y and gives each move's step.
     */
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /**
     * While set, both touch methods return false, so the children get every event.
     */
    private boolean mScrollCanceled;
    private OnScrollListener mOnScrollListener;
    private OnUiUpdateListener mOnUiUpdateListener;

    public HeaderViewPager(Context context) {
        this(context, null);
    }

    public HeaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        requestLayout();
    }

    public void setCurrentScrollableContainer(HeaderScrollHelper.ScrollableContainer container) {
        mScrollHelper.setCurrentScrollableContainer(container);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setOnUiUpdateListener(OnUiUpdateListener listener) {
        mOnUiUpdateListener = listener;
    }

    public OnUiUpdateListener getOnUiUpdateListener() {
        return mOnUiUpdateListener;
    }

    public int getCurY() {
        return mCurY;
    }

    public int getMaxY() {
        return mMaxY;
    }

    /** Goes back to scroll position y, kept within the header, after the content was refreshed. */
    public void setScrollableRefreshable(int y) {
        scrollTo(0, y);
    }

    /** With cancel, stops the scroll under way and drags no longer move the header. */
    public void cancelScroll(boolean cancel) {
        mScrollCanceled = cancel;
        if (cancel && !mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View header = getChildCount() > 0 ? getChildAt(0) : null;
        if (header == null) {
            return;
        }
        // A 600px header with topOffset 150 gives mMaxY 450; a 50px header with the same offset
        // gives 0, so nothing can scroll.
        mMaxY = Math.max(0, header.getMeasuredHeight() - mTopOffset);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The first pass gives the header's measured height; this second pass re-measures at the
        // parent's height plus mMaxY, so with the header scrolled away by mMaxY the remaining
        // children still fill the visible height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + mMaxY, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mScrollCanceled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both anchors reset at each down, and a running scroller is stopped so a touch
                // halts any motion.
                mDownY = mLastY = ev.getY();
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                // Only moves past the touch slop count, so taps and small jitters stay with the
                // child.
                if (Math.abs(dy) > mTouchSlop) {
                    boolean up = dy < 0;
                    // Upward drags are taken while the header can still go up; downward drags only
                    // while it is partly hidden and the page's list cannot scroll up, so the list
                    // scrolls first and the header returns after. With mCurY equal to mMaxY, an
                    // upward drag is left to the child.
                    if ((up && mCurY < mMaxY) || (!up && mCurY > 0 && mScrollHelper.isTop())) {
                        mDragging = true;
                        // Resetting mLastY here makes the first step in onTouchEvent start from
                        // this point, so the slop distance is not jumped.
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScrollCanceled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down gives a positive dy and lowers the offset; scrollTo clamps,
                // so a drag beyond either end stays at 0 or mMaxY.
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                scrollTo(0, (int) (mCurY - dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // x is ignored and y is clamped: -30 becomes 0, and 500 with mMaxY 450 becomes 450.
        int target = Math.max(0, Math.min(mMaxY, y));
        mCurY = target;
        super.scrollTo(0, target);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(mCurY, mMaxY);
        }
        if (mOnUiUpdateListener != null) {
            // Reaching either end forces the throttled listener to fire, so it sees the edge value
            // even inside its interval.
            mOnUiUpdateListener.update(mCurY, mMaxY, target == 0 || target == mMaxY);
        }
    }

    @Override
    public void computeScroll() {
        // Advances the Scroller each frame and keeps requesting draws until it finishes; its
        // positions go through scrollTo and so are clamped too.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    public boolean isDragging() {
        return mDragging;
    }
}
