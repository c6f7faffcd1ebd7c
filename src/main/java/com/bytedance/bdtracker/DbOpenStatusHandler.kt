/*
 * Passes the parsed DbOpen info to the callback on success. On failure it passes null, after the
 * base handler has processed the failure, so null is the failure signal.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.app.AccountDbOpenInfo
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

class DbOpenStatusHandler(private val callBack: (AccountDbOpenInfo?) -> Unit) :
    JsonResponseHandler<AccountDbOpenInfo>() {

    override fun success(info: AccountDbOpenInfo) {
        handleStatus(info)
    }

    fun handleStatus(data: AccountDbOpenInfo) {
        callBack.invoke(data)
    }

    override fun failed(r: FailedResult) {
        super.failed(r)
        callBack.invoke(null)
    }
}
