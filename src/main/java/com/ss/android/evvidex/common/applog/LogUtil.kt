/*
 * Wraps android.util.Log. Each one-argument form forwards to the two-argument one with
 * DEFAULT_TAG, and a null tag or message becomes DEFAULT_TAG or "", so callers may pass null.
 */
package com.ss.android.evvidex.common.applog

import android.util.Log

/**
 * The app's debug log: d and i write only while ENABLE_DEBUG is on, e always.
 */
object LogUtil {

    private const val DEFAULT_TAG = "EvviDex"

    /**
     * This is a public mutable field, so any code can switch d and i output at run time. It starts
     * on.
     */
    @JvmField
    var ENABLE_DEBUG = true

    @JvmStatic
    fun d(msg: String?) = d(DEFAULT_TAG, msg)

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (ENABLE_DEBUG) {
            Log.d(tag ?: DEFAULT_TAG, msg ?: "")
        }
    }

    @JvmStatic
    fun i(msg: String?) = i(DEFAULT_TAG, msg)

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (ENABLE_DEBUG) {
            Log.i(tag ?: DEFAULT_TAG, msg ?: "")
        }
    }

    @JvmStatic
    fun e(msg: String?) = e(DEFAULT_TAG, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag ?: DEFAULT_TAG, msg ?: "")
    }
}
