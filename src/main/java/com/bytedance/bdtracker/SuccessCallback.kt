/*
 * Delivers the result of the image stream to the caller. It logs the success flag and the
 * milliseconds elapsed since startTime, then forwards the flag with whatever reason the mapping
 * step left in the shared holder.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.applog.LogUtil
import kotlin.jvm.internal.Ref
import rx.functions.Action1

internal class SuccessCallback(private val startTime: Long,
                               private val function: (Boolean, String) -> Unit,
                               private val errorReason: Ref.ObjectRef<String>) : Action1<Boolean> {

    override fun call(isSuccess: Boolean) {
        LogUtil.i("##########  isSuccess = $isSuccess, water color all time = ${System.currentTimeMillis() - startTime}")
        function(isSuccess, errorReason.element)
    }
}
