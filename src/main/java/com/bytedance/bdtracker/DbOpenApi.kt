/*
 * Builds the three DbOpen account requests (bind with an auth code, query the bind status, and
 * sync the visibility switch) and hands each to HttpAgent. Each request gets a handler that
 * reduces the response to a single callback value. Every call returns at once, and the result
 * arrives later through callBack.
 */
package com.bytedance.bdtracker

import android.os.Build
import android.util.ArrayMap
import com.ss.android.evvidex.common.app.AccountDbOpenInfo
import com.ss.android.evvidex.common.http.Urls
import platform.http.HttpAgent

object DbOpenApi {

    fun bindDbOpenApp(authCode: String, callBack: (Boolean) -> Unit) {
        // android.util.ArrayMap only exists from API 19, so older devices fall back to HashMap.
        // Either way it is used as a plain string map.
        val map: MutableMap<String, String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ArrayMap()
        } else {
            HashMap()
        }
        map["code"] = authCode
        HttpAgent.post(
            Urls.TC_POST_DBOPEN_BIND_APP,
            map,
            DbOpenBindHandler(callBack)
        )
    }

    fun getDbOpenBindStatus(callBack: (AccountDbOpenInfo?) -> Unit) {
        HttpAgent.get(
            Urls.TC_GET_DBOPEN_BIND_STATUS,
            null,
            DbOpenStatusHandler(callBack)
        )
    }

    fun syncDbOpenSwitch(open: Boolean, callBack: (Boolean) -> Unit) {
        val map: MutableMap<String, String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ArrayMap()
        } else {
            HashMap()
        }
        // The flag is sent as the string "1" or "0", not as true or false.
        map["open"] = if (open) "1" else "0"
        HttpAgent.patch(
            Urls.TC_PATCH_SYNC_SWITCH_SHOW_OR_HIDE,
            map,
            DbOpenSyncSwitchHandler(callBack)
        )
    }

}
