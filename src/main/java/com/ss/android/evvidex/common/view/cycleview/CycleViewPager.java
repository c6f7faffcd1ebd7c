/*
 * Holds image URLs in a looping pager whose real pictures sit at items 1 to N, with items 0 and
 * N+1 treated as copies of the ends. setDatasource records N, installs the adapter and starts on
 * item 1. A page-change listener jumps without animation from a copy to the real picture once
 * scrolling stops. A main-thread runnable advances one item every INTERVAL while resumeScroll is
 * in effect, until pauseScroll or detaching stops it.
 */
package com.ss.android.evvidex.common.view.cycleview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.ss.android.evvidex.common.base.adapter.CycleViewPagerAdapter;

import java.util.List;

import platform.http.PageLifecycle;

/**
 * A pager of pictures that goes round: past the last picture comes the first again (the adapter
 * puts a copy of each end beyond the other), and it moves on by itself every few seconds while
 * scrolling is resumed.
 */
public class CycleViewPager extends ViewPager {

    /** Told of the pager's scrolling, in the adapter's positions (shifted by one). */
    public interface CyclePageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    /**
     * Delay in milliseconds between automatic moves, and before the first one after resumeScroll.
     */
    private static final long INTERVAL = 4000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            // With one picture or none nothing moves, but the runnable keeps reposting itself, so
            // it moves again once setDatasource gives more than one picture.
            if (getDataCount() > 1) {
                // From item N this animates onto the copy at N+1; the idle handler below then
                // moves to item 1.
                setCurrentItem(getCurrentItem() + 1, true);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    };
    /**
     * Number of real pictures N, not the adapter's count.
     */
    private int mDataCount;
    private boolean mCanScrollHorizontally = true;
    /**
     * Guards resumeScroll, so repeated calls do not post the runnable twice and double the pace.
     */
    private boolean mScrolling;
    private CyclePageChangeListener mCyclePageChangeListener;

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mCyclePageChangeListener != null) {
                    mCyclePageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The jump is made only once a scroll has settled, so a fling onto a copy finishes
                // its animation first. With N = 3, settling on item 0 goes to 3 and settling on
                // item 4 goes to 1; with N at most 1 nothing is done.
                if (state != SCROLL_STATE_IDLE || mDataCount <= 1) {
                    return;
                }
                // On the copy before the first or after the last picture, jump to the real one.
                int item = getCurrentItem();
                if (item == 0) {
                    setCurrentItem(mDataCount, false);
                } else if (item == mDataCount + 1) {
                    setCurrentItem(1, false);
                }
            }
        });
    }

    public void setDatasource(PageLifecycle lifecycle, List<String> urls) {
        // A null list is treated as empty, giving N = 0 and an adapter over an empty list.
        mDataCount = urls == null ? 0 : urls.size();
        CycleViewPagerAdapter adapter = new CycleViewPagerAdapter(lifecycle, getContext(), urls == null ? java.util.Collections.emptyList() : urls);
        setAdapter(adapter);
        // Starts on item 1, the first real picture; with one picture or none, no item is set.
        if (mDataCount > 1) {
            setCurrentItem(1, false);
        }
    }

    public CycleViewPagerAdapter getCycleAdapter() {
        return (CycleViewPagerAdapter) getAdapter();
    }

    public int getDataCount() {
        return mDataCount;
    }

    public int getCurrentPosition() {
        return getCurrentItem();
    }

    public void setCyclePageChangeListener(CyclePageChangeListener listener) {
        mCyclePageChangeListener = listener;
    }

    public void setCanScrollHorizontally(boolean canScroll) {
        mCanScrollHorizontally = canScroll;
    }

    public void resumeScroll() {
        if (!mScrolling) {
            mScrolling = true;
            mHandler.postDelayed(mAutoScroll, INTERVAL);
        }
    }

    public void pauseScroll() {
        mScrolling = false;
        mHandler.removeCallbacks(mAutoScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With horizontal scrolling off, both touch methods return false, so the pager neither
        // steals nor handles drags; the automatic scrolling still runs.
        return mCanScrollHorizontally && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mCanScrollHorizontally && super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the runnable, so the handler, which lives as long as the main looper, no longer
        // holds this view after it leaves the window.
        pauseScroll();
        super.onDetachedFromWindow();
    }
}
