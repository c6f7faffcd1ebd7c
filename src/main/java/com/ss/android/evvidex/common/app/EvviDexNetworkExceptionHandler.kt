/*
 * Reports a failed network call. It walks the exception's cause chain and builds a comma-separated
 * list of the class names in that chain. It then sends that list, the first and last messages and
 * two settings values to both Logcat and LogFacade.
 */
package com.ss.android.evvidex.common.app

import android.util.Log

import com.ss.android.evvidex.common.util.LogFacade

import java.util.Locale

import okhttp3.Call

import platform.http.NetworkExceptionHandler

object EvviDexNetworkExceptionHandler : NetworkExceptionHandler {
    @JvmStatic
    fun instance() = this

    override fun handle(call: Call, e: Exception) {
        // collect the exception and its cause chain, stopping on self-referencing causes
        val es = arrayListOf<Throwable>()
        var ex : Throwable? = e
        while (ex != null) {
            es += ex
            if (ex == ex.cause) {
                break
            }
            ex = ex.cause
        }

        val sum = es.joinToString(",") { it.javaClass.simpleName }
        val first = es.first()
        val last = es.last()
        val firstM = first.message ?: ""
        // With a single exception, first and last are the same object, so lastM stays empty. For
        // example, an IOException caused by a SocketTimeoutException gives sum
        // "IOException,SocketTimeoutException", firstM from the IOException and lastM from the
        // timeout.
        val lastM = if (first == last) "" else last.message ?: ""

        val dnsCache = AppSettingManager.instance().getDnsCache()
        val timeoutFix = AppSettingManager.instance().getTimeoutFix()

        val message = String.format(Locale.ENGLISH, "exceptions: %s, first: %s, last: %s, ab: %d", sum, firstM, lastM, dnsCache)
        Log.e(javaClass.simpleName, message)
        LogFacade.networkConnectError(call.request().url(), sum, firstM, lastM, dnsCache, timeoutFix)
    }
}
