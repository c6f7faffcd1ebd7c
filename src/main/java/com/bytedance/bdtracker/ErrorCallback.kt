/*
 * Handles an error thrown while the water-colour image is being produced. It records the
 * source-image reason in the shared holder before calling the callback, so the callback reports
 * that reason, and only then logs the exception.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.applog.WaterColorLogHelper
import com.ss.android.evvidex.common.util.LogcatUtils
import kotlin.jvm.internal.Ref
import rx.functions.Action1

internal class ErrorCallback(private val errorReason: Ref.ObjectRef<String>,
                             private val function: (Boolean, String) -> Unit) : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        errorReason.element = WaterColorLogHelper.ERROR_REASON_SOURCE_IMAGE
        function(false, errorReason.element)
        LogcatUtils.logException(throwable)
    }
}
