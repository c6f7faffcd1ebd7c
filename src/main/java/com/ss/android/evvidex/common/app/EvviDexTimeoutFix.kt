/*
 * Tells the HTTP layer which requests get the long-timeout client, by exact string match against
 * three Urls constants. It reports the mutable level field, which starts at 0, as its timeout
 * level.
 */
package com.ss.android.evvidex.common.app

import com.ss.android.evvidex.common.http.Urls

import platform.http.TimeoutFix

object EvviDexTimeoutFix : TimeoutFix {
    override fun useLongTimeClient(url: String?): Boolean {
        return try {
            url == Urls.TC_USER_POST_IMAGES ||
            url == Urls.TC_POST_SKY_ANIMATION_GEN_VIDEO ||
                    url == Urls.TC_POST_WATER_COLOR_GEN_VIDEO
        } catch (e : Throwable){
            false
        }
    }

    var level : Int = 0

    override fun timeoutLevel(): Int {
        return level
    }

    @JvmStatic
    fun instance() = this
}
