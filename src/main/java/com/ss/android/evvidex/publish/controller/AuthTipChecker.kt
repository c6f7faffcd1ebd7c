/*
 * Acts as an RxJava BiFunction that logs both flags and returns true only when authTipTimeOut and
 * recommendDataGet are both true.
 */
package com.ss.android.evvidex.publish.controller

import com.ss.android.evvidex.common.util.LogcatUtils
import io.reactivex.functions.BiFunction

object AuthTipChecker : BiFunction<Boolean, Boolean, Boolean> {

    /**
     * Delegates so that the same check can be called directly or used to combine two streams.
     */
    override fun apply(timeOut: Boolean, dataGet: Boolean): Boolean {
        return checkShowAuthTip(timeOut, dataGet)
    }

    fun checkShowAuthTip(authTipTimeOut: Boolean, recommendDataGet: Boolean): Boolean {
        LogcatUtils.v("checkShowAuthTip authTipTimeOut:$authTipTimeOut recommendDataGet:$recommendDataGet")
        return authTipTimeOut && recommendDataGet
    }
}
