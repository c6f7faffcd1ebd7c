/*
 * Sends user, device and build details to the Bugly crash reporter, as a user id, an app channel
 * and key/value user data. Each call to the reporter is wrapped so that a throw is logged rather
 * than passed to the caller. A null user id or null user-data value is sent as an empty string. A
 * null channel is dropped without any call.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.LogcatUtils
import com.tencent.bugly.crashreport.CrashReport

object CrashReportHelper {

    /**
     * The key names are mutable fields exposed to Java as plain fields. Changing one only affects
     * later setter calls.
     */
    @JvmField
    var deviceIdKey = "deviceId"
    @JvmField
    var userTokenKey = "userToken"
    @JvmField
    var isDebugKey = "isDebug"
    @JvmField
    var tinkerIdKey = "tinkerId"

    @JvmStatic
    fun setUserId(userId: String?) {
        try {
            CrashReport.setUserId(userId ?: "")
        } catch (t: Throwable) {
            LogcatUtils.logException(t)
        }
    }

    @JvmStatic
    fun setDeviceId(deviceId: String?) {
        putUserData(deviceIdKey, deviceId)
    }

    @JvmStatic
    fun setUserToken(token: String?) {
        putUserData(userTokenKey, token)
    }

    @JvmStatic
    fun setReleaseMode() {
        putUserData(isDebugKey, "release")
    }

    @JvmStatic
    fun setTinkerId(tinkerId: String?) {
        putUserData(tinkerIdKey, tinkerId)
    }

    @JvmStatic
    fun setAppChannel(channel: String?) {
        if (channel != null) {
            try {
                CrashReport.setAppChannel(EvviDexApplication.instance(), channel)
            } catch (t: Throwable) {
                LogcatUtils.logException(t)
            }
        }
    }

    /**
     * All four user-data setters pass through here, so they share one key/value path and one error
     * guard.
     */
    @JvmStatic
    private fun putUserData(key: String, value: String?) {
        try {
            CrashReport.putUserData(EvviDexApplication.instance(), key, value ?: "")
        } catch (t: Throwable) {
            LogcatUtils.logException(t)
        }
    }
}
