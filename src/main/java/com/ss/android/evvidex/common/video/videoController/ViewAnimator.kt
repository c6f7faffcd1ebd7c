/*
 * Sets translations on one view after another through a single chained object; andPutOn swaps the
 * target, so each call applies only to the view last put on. Values are set at once, not animated,
 * and a null view makes the calls do nothing.
 */
package com.ss.android.evvidex.common.video.videoController

import android.view.View

/**
 * Moves views at once by setting their translation: putOn(view).translation(x, y)
 * .andPutOn(other).translation(0f, 0f).
 */
class ViewAnimator private constructor(private var mView: View?) {

    fun translation(x: Float, y: Float): ViewAnimator {
        mView?.translationX = x
        mView?.translationY = y
        return this
    }

    fun translationX(x: Float): ViewAnimator {
        mView?.translationX = x
        return this
    }

    fun translationY(y: Float): ViewAnimator {
        mView?.translationY = y
        return this
    }

    fun andPutOn(view: View?): ViewAnimator {
        mView = view
        return this
    }

    companion object {
        @JvmStatic
        fun putOn(view: View?): ViewAnimator = ViewAnimator(view)
    }
}
