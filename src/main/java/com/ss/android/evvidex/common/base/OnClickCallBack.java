package com.ss.android.evvidex.common.base;

import android.view.View;

/**
 * Told of a click inside a list item.
 */
public interface OnClickCallBack {
    void onClick(View view);
}
