/*
 * Builds one child view per adapter page inside a horizontal LinearLayout that this view scrolls,
 * and keeps the selected styling and an indicator bar in step with the ViewPager through a
 * page-change listener. onPageScrolled records the current position and fractional offset that
 * onDraw interpolates between, while onPageSelected restyles the tabs and centres the chosen one.
 * notifyDataSetChanged rebuilds every tab from scratch, and setViewPager, setSideSplit and
 * setCustomizeViewForTabPosition all go through it, so tabs appear only once the pager has an
 * adapter.
 */
package com.ss.android.evvidex.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs over a ViewPager, with an indicator line under the selected tab. Each tab is a
 * text or a view of its own (Tab); the pager's adapter gives them (TabProvider), else its page
 * titles. A tap selects the page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** A tab: an id and either a text or a view to show. */
    public static class Tab {
        private final String mId;
        private final String mText;
        private final View mView;

        public Tab(String id, String text) {
            mId = id;
            mText = text;
            mView = null;
        }

        public Tab(String id, View view) {
            mId = id;
            mText = null;
            mView = view;
        }

        public String getId() {
            return mId;
        }

        public String getText() {
            return mText;
        }

        public View getView() {
            return mView;
        }
    }

    public interface TabProvider {
        Tab getTab(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept as one object so setViewPager can detach it from the previous pager.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left of the scroll and positionOffset its fraction
            // toward the next; halfway from page 1 to page 2 gives 1 and 0.5.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            updateTabStyles();
            View tab = mTabsContainer.getChildAt(position);
            if (tab != null) {
                // Puts the tab's centre at the strip's centre: tab left 400, tab width 100 and
                // strip width 300 give 400 - 100 = 300; HorizontalScrollView clamps targets past
                // either end.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    };
    private ViewPager mPager;
    private int mCurrentPosition;
    private float mCurrentPositionOffset;
    private int mSelectedPosition;
    private boolean mMaxWidthByIndicator;
    private int mIndicatorWidthDp;
    private boolean mSideSplit;
    private View mCustomView;
    /**
     * -1 means no tab is replaced.
     */
    private int mCustomViewPosition = -1;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill viewport lets side-split tabs stretch to the strip's width, and
        // setWillNotDraw(false) is needed for onDraw to run on this ViewGroup.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(Color.rgb(0x22, 0x22, 0x22));
    }

    public LinearLayout getTabsContainer() {
        return mTabsContainer;
    }

    public int getTabCount() {
        return mTabsContainer.getChildCount();
    }

    /** The indicator is widthDp wide (when limited) instead of the tab's width. */
    public void setMaxWidthByIndicator(boolean limited, int widthDp) {
        mMaxWidthByIndicator = limited;
        mIndicatorWidthDp = widthDp;
        invalidate();
    }

    /** With sideSplit the tabs share the strip's width equally. */
    public void setSideSplit(boolean sideSplit) {
        mSideSplit = sideSplit;
        notifyDataSetChanged();
    }

    /** Shows view in place of the tab at position. */
    public void setCustomizeViewForTabPosition(View view, int position) {
        mCustomView = view;
        mCustomViewPosition = position;
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(mPageListener);
            // Takes the pager's current page so the tab styles are right before any selection
            // event.
            mSelectedPosition = pager.getCurrentItem();
        }
        notifyDataSetChanged();
    }

    /** Builds the tabs again from the pager's adapter. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tabView;
            // With a TabProvider adapter its Tab is used; a null Tab falls back to the page title.
            Tab tab = adapter instanceof TabProvider ? ((TabProvider) adapter).getTab(i) : null;
            // The custom view takes priority over both the Tab and the title.
            if (i == mCustomViewPosition && mCustomView != null) {
                tabView = mCustomView;
            } else if (tab != null && tab.getView() != null) {
                tabView = tab.getView();
            } else {
                TextView text = new TextView(getContext());
                CharSequence title = tab != null ? tab.getText() : adapter.getPageTitle(i);
                text.setText(title);
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                text.setPadding(pad, 0, pad, 0);
                tabView = text;
            }
            // Reused views, the custom view and Tab views, may still sit in the container from a
            // previous build, and a view with a parent cannot be added again, so they are detached
            // first.
            if (tabView.getParent() instanceof ViewGroup) {
                ((ViewGroup) tabView.getParent()).removeView(tabView);
            }
            final int position = i;
            // Each listener keeps its own copied index, and it replaces any click listener the
            // view had.
            tabView.setOnClickListener(v -> {
                if (mPager != null) {
                    mPager.setCurrentItem(position);
                }
            });
            // Side split gives every tab zero width and weight 1, so they share the width equally;
            // otherwise each wraps its content.
            LinearLayout.LayoutParams lp = mSideSplit
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tabView, lp);
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            // Non-text tabs only get the selected state and style themselves from it.
            child.setSelected(i == mSelectedPosition);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == mSelectedPosition ? Color.rgb(0x22, 0x22, 0x22) : Color.rgb(0x99, 0x99, 0x99));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a tab exists at the current position, as with no adapter.
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current == null || isInEditMode()) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (next != null && mCurrentPositionOffset > 0f) {
            // Moves both edges toward the next tab: current 0..100, next 100..260 and offset 0.5
            // give 50..180.
            left = left + (next.getLeft() - left) * mCurrentPositionOffset;
            right = right + (next.getRight() - right) * mCurrentPositionOffset;
        }
        float density = getResources().getDisplayMetrics().density;
        // A fixed width keeps the interpolated centre; at density 2 a 20dp indicator is 40px
        // centred there.
        if (mMaxWidthByIndicator) {
            float center = (left + right) / 2f;
            float half = mIndicatorWidthDp * density / 2f;
            left = center - half;
            right = center + half;
        }
        float height = getHeight();
        // The bar is 2dp high along the bottom edge.
        canvas.drawRect(left, height - 2 * density, right, height, mIndicatorPaint);
    }
}
