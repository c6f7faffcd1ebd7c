/*
 * Reports the switch sync as true on success, or false after the base handler processes the
 * failure.
 */
package com.bytedance.bdtracker

import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult

class DbOpenSyncSwitchHandler(private val callBack: (Boolean) -> Unit) : SimpleJsonResponseHandler() {
    override fun success() {
        callBack.invoke(true)
    }

    override fun failed(r: FailedResult) {
        super.failed(r)
        callBack.invoke(false)
    }

}
