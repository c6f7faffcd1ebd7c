/*
 * Maps the bind response to true on success and false on failure. On failure the base handler
 * processes the result before the callback runs.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.applog.LogUtil
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult

class DbOpenBindHandler(private val callBack: (Boolean) -> Unit) : SimpleJsonResponseHandler() {

    override fun success() {
        LogUtil.d("##### dbopen bind app success")
        callBack.invoke(true)
    }

    override fun failed(r: FailedResult) {
        super.failed(r)
        LogUtil.i("dbopen bind app failed")
        callBack.invoke(false)
    }
}
