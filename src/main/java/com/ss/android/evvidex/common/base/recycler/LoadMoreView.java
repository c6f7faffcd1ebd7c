/*
 * Shows one of the footer states by toggling a centred spinner and a centred text. setStatus alone
 * decides which of them is visible, and setNoMoreDataDesc replays it so a changed text shows at
 * once.
 */
package com.ss.android.evvidex.common.base.recycler;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer of a BaseRecyclerWithLoadMoreAdapter list: a spinner while more is loading, the
 * no-more text at the end, and a retry text after an error. Unless setExcludeTabView(true), it
 * leaves room below for the main tab bar.
 */
public class LoadMoreView extends FrameLayout {

    private static final int TAB_BAR_HEIGHT_DP = 48;

    private final ProgressBar progressBar;
    private final TextView textView;
    private String noMoreDataDesc = "没有更多了";
    private String errorDesc = "加载失败，点击重试";
    private LoadMoreStatus status = LoadMoreStatus.IDLE;
    private boolean excludeTabView = false;

    public LoadMoreView(Context context) {
        super(context);
        int padding = dp(12);
        // The bottom padding starts with the tab-bar room added: 12 dp plus 48 dp.
        setPadding(0, padding, 0, padding + dp(TAB_BAR_HEIGHT_DP));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(dp(24), dp(24), Gravity.CENTER));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Runs after both child views exist, since setStatus touches them.
        setStatus(LoadMoreStatus.IDLE);
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: at density 1.5, 12 dp gives 18 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setNoMoreDataDesc(String desc) {
        noMoreDataDesc = desc;
        setStatus(status);
    }

    public void setExcludeTabView(boolean exclude) {
        excludeTabView = exclude;
        int padding = dp(12);
        // Both paddings are recomputed, so toggling back and forth never adds the tab room twice.
        setPadding(0, padding, 0, padding + (exclude ? 0 : dp(TAB_BAR_HEIGHT_DP)));
    }

    public boolean isExcludeTabView() {
        return excludeTabView;
    }

    public LoadMoreStatus getStatus() {
        return status;
    }

    public void setStatus(LoadMoreStatus status) {
        this.status = status;
        // The spinner shows in IDLE as well as LOADING; only NO_MORE and ERROR hide it and show
        // the text.
        progressBar.setVisibility(status == LoadMoreStatus.LOADING || status == LoadMoreStatus.IDLE ? VISIBLE : GONE);
        if (status == LoadMoreStatus.NO_MORE) {
            textView.setText(noMoreDataDesc);
            textView.setVisibility(VISIBLE);
        } else if (status == LoadMoreStatus.ERROR) {
            textView.setText(errorDesc);
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }
    }
}
