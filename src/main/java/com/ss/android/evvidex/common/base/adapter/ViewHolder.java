/*
 * Holds a row view and the view type BaseListAdapter records for it.
 */
package com.ss.android.evvidex.common.base.adapter;

import android.view.View;

public class ViewHolder {

    public final View mItemView;
    public int mViewType;

    public ViewHolder(View itemView) {
        this.mItemView = itemView;
    }
}
