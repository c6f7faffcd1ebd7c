/*
 * Adapts an Action1 to the zoom view's single-click callback, calling it with null on each single
 * click.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.view.ZoomImageView

import rx.functions.Action1

class SingleClickCallback(private val action: Action1<Void>): ZoomImageView.ZoomImageViewCallback {
    override fun onSingleClick() {
        action.call(null)
    }
}
