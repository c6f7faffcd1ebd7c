package com.ss.android.evvidex.common.view.share;

import android.view.View;

/**
 * Told of a click inside a pop window.
 */
public interface CallBack {
    void onClick(View view);
}
