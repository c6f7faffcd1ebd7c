package com.ss.android.evvidex.common.view.loading;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the state of a load in the given load view: a spinner while loading, a message when
 * there is nothing to show. A tap on the no-network or error message calls reLoad. When the load
 * view is a ViewGroup, the spinner and the message are added to it; the load view is hidden once
 * loading has finished.
 */
public abstract class LoadStateManager implements LoadStateInterface {

    public static final String TEXT_NO_CONTENT = "暂无内容";
    public static final String TEXT_NO_CONNECT = "网络不给力，点击重试";
    public static final String TEXT_ERROR = "加载失败，点击重试";
    public static final String TEXT_NO_REVIEW = "内容审核中";
    public static final String TEXT_NO_SEARCH = "没有找到相关结果";

    private final View mLoadView;
    private ProgressBar mProgressBar;
    private TextView mMessageView;

    public LoadStateManager(View loadView) {
        mLoadView = loadView;
        if (loadView instanceof ViewGroup) {
            Context context = loadView.getContext();
            ViewGroup group = (ViewGroup) loadView;
            mProgressBar = new ProgressBar(context);
            mMessageView = new TextView(context);
            mMessageView.setGravity(Gravity.CENTER);
            mMessageView.setTextColor(Color.GRAY);
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            group.addView(mProgressBar, centered(group));
            group.addView(mMessageView, centered(group));
            mProgressBar.setVisibility(View.GONE);
            mMessageView.setVisibility(View.GONE);
        }
    }

    private static ViewGroup.LayoutParams centered(ViewGroup group) {
        if (group instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        }
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Loads again, after a tap on the no-network or error message. */
    public abstract void reLoad();

    public View getLoadView() {
        return mLoadView;
    }

    @Override
    public void showLoading() {
        if (mLoadView == null) {
            return;
        }
        mLoadView.setVisibility(View.VISIBLE);
        mLoadView.setOnClickListener(null);
        mLoadView.setClickable(false);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadingFinished() {
        hideContentView();
    }

    /** Hides the load view, so that the content under it shows. */
    public void hideContentView() {
        if (mLoadView != null) {
            mLoadView.setOnClickListener(null);
            mLoadView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoContent() {
        showMessage(TEXT_NO_CONTENT, false);
    }

    /** Shows the page's own no-content message. */
    public void showNoContent(String message) {
        showMessage(message, false);
    }

    @Override
    public void showNoConnect() {
        showMessage(TEXT_NO_CONNECT, true);
    }

    @Override
    public void showError() {
        showMessage(TEXT_ERROR, true);
    }

    @Override
    public void showNoReview() {
        showMessage(TEXT_NO_REVIEW, false);
    }

    @Override
    public void showNoSearch() {
        showMessage(TEXT_NO_SEARCH, false);
    }

    private void showMessage(String message, boolean retry) {
        if (mLoadView == null) {
            return;
        }
        mLoadView.setVisibility(View.VISIBLE);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setText(message);
        }
        if (retry) {
            mLoadView.setOnClickListener(v -> {
                showLoading();
                reLoad();
            });
        } else {
            mLoadView.setOnClickListener(null);
            mLoadView.setClickable(false);
        }
    }

}
