package com.ss.android.evvidex.common.view;

import android.view.View;

/**
 * The footer of a list that loads more: shown while loading, shown with a retry tap after an
 * error, hidden otherwise. A tap on it after an error calls loadMore.
 */
public abstract class ListFooter {

    private final View mFooterView;

    public ListFooter(View footerView) {
        mFooterView = footerView;
    }

    public abstract void loadMore();

    public View getView() {
        return mFooterView;
    }

    public void showLoading() {
        if (mFooterView != null) {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(null);
            mFooterView.setClickable(false);
        }
    }

    public void showError() {
        if (mFooterView != null) {
            mFooterView.setVisibility(View.VISIBLE);
            mFooterView.setOnClickListener(v -> loadMore());
        }
    }

    public void hide() {
        if (mFooterView != null) {
            mFooterView.setOnClickListener(null);
            mFooterView.setVisibility(View.GONE);
        }
    }
}
