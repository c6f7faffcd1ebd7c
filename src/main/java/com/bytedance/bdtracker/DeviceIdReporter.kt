/*
 * Keeps the server told about this device's id, using a stored post time under device_id_post_time
 * to throttle repeat posts. postDeviceIdOnce stores the id and posts only when the id changed or
 * the last post is stale. reportDeviceId posts whenever a stored id is non-empty. After each post,
 * both store the current time on success or 0 on failure, so a failed post counts as stale next
 * time.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.LogcatUtils
import platform.http.HttpAgent

object DeviceIdReporter {

    /**
     * Passes the already stored id, so this posts only once the six-hour window has passed, and it
     * ignores the result.
     */
    fun postCurrentDeviceId() {
        postDeviceIdOnce(AppSettingManager.getDeviceId()){

        }
    }

    fun reportDeviceId() {
        val deviceId = AppSettingManager.instance().deviceId
        if (deviceId != "") {
            LogcatUtils.e("postDevice Always DeviceId=" + deviceId)
            postDeviceRequest {isSuccess->
                val timeToSet = if (isSuccess) System.currentTimeMillis() else 0L
                AppSettingManager.instance().modify("device_id_post_time", timeToSet)
            }
        }
    }

    fun postDeviceIdOnce(newDeviceId: String,completion:(Boolean)->Unit) {
        if (newDeviceId.isEmpty()){
            completion(false)
            return
        }
        LogUtil.i("postDevice JustOnce DeviceId=" + newDeviceId)
        // the id is posted again when the last post is older than six hours
        val timeLong = System.currentTimeMillis() - AppSettingManager.instance().deviceIdPostTime > 6 * 3600 * 1000
        val deviceId = AppSettingManager.getDeviceId()
        EvviDexDeviceHelper.updateDeviceId(newDeviceId)

        // Example: a post 7 h ago (25,200,000 ms > 21,600,000 ms) sends the same id again, while a
        // post 5 h ago returns true with no request.
        if (newDeviceId == deviceId && !timeLong) {
            completion(true)
            return
        }

        AppSettingManager.instance().modify("device_id_v2", newDeviceId)
        // The time is stamped before the request goes out, so a call arriving while it is in
        // flight sees a fresh post and skips.
        AppSettingManager.instance().modify("device_id_post_time", System.currentTimeMillis())

        postDeviceRequest { isSuccess ->
            LogUtil.i("postDevice JustOnce is isSuccess=$isSuccess" )
            val timeToSet = if (isSuccess) System.currentTimeMillis() else 0L
            AppSettingManager.instance().modify("device_id_post_time", timeToSet)
            completion(isSuccess)
        }
    }

    private fun postDeviceRequest(completion:(Boolean)->Unit) {
        HttpAgent.get(Urls.DEVICE_POST, ArrayMap<String, String>(), DevicePostResponseHandler(completion))
    }
}
