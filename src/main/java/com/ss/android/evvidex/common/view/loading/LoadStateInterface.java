package com.ss.android.evvidex.common.view.loading;

/**
 * A page or view that shows the state of its loading: in progress, done, or why nothing shows.
 */
public interface LoadStateInterface {
    void showLoading();

    void loadingFinished();

    void showNoContent();

    void showNoConnect();

    void showError();

    void showNoReview();

    void showNoSearch();
}
