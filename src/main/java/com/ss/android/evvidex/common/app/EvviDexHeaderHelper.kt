package com.ss.android.evvidex.common.app

import androidx.collection.ArrayMap

/**
 * The headers every request and web page of the app carries: the signed-in user's identity and
 * token, and the device id.
 */
object EvviDexHeaderHelper {

    @JvmStatic
    fun instance(): EvviDexHeaderHelper = this

    @JvmStatic
    fun headers(): MutableMap<String, String> {
        val headers = ArrayMap<String, String>()
        if (AccountManager.isLogin()) {
            headers["identity"] = AccountManager.userId
            headers["token"] = AccountManager.token
        }
        headers["device_id"] = EvviDexDeviceHelper.getDeviceId()
        return headers
    }
}
