package com.ss.android.evvidex.common.view.recycleview;

/**
 * A view holder told when its adapter recycles it, to free what it shows.
 */
public interface OnViewRecycledListener {
    void onViewRecycled();
}
