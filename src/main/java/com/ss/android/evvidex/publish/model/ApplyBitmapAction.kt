/*
 * Rx callback that stores the decoded bitmap on every filter model, then runs the callback; a null
 * bitmap skips both.
 */
package com.ss.android.evvidex.publish.model

import android.graphics.Bitmap
import rx.functions.Action1

internal class ApplyBitmapAction<T>(private val models: List<FilterKindModel>, private val callBack: () -> Unit) : Action1<T> {

    override fun call(bitmap: T) {
        applyBitmap(bitmap as Bitmap?)
    }

    private fun applyBitmap(bitmap: Bitmap?) {
        if (bitmap == null) return
        models.forEach { it.originCompressBitmap = bitmap }
        callBack.invoke()
    }
}
