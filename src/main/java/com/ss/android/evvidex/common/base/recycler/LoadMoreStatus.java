package com.ss.android.evvidex.common.base.recycler;

/**
 * The state of a list's load-more footer.
 */
public enum LoadMoreStatus {
    IDLE,
    LOADING,
    NO_MORE,
    ERROR
}
