/*
 * Turns the device post result into a boolean callback. A failure is marked handled and logged
 * here instead of being left to the base handler, and begin and end do nothing.
 */
package com.bytedance.bdtracker

import com.bytedance.common.utility.Logger
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult

class DevicePostResponseHandler(val callback:(Boolean)->Unit) : SimpleJsonResponseHandler() {
    public override fun success() {
        callback(true)
    }

    override fun begin() {

    }

    override fun failed(r: FailedResult) {
        callback(false)
        r.setIsHandled(true)
        Logger.e("post/device failed")
    }

    override fun end(result: IResult) {

    }
}
