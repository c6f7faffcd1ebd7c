package com.ss.android.evvidex.common.app

import android.content.Context
import com.ss.android.evvidex.common.util.LogcatUtils

/**
 * Catches crashes of the process, logs them and hands them on to the handler that was there
 * before.
 */
class VideoCrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var defaultHandler: Thread.UncaughtExceptionHandler? = null

    fun init(context: Context) {
        if (defaultHandler == null && Thread.getDefaultUncaughtExceptionHandler() !== this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        LogcatUtils.logException(e)
        defaultHandler?.uncaughtException(t, e)
    }

    companion object {
        private val sInstance by lazy { VideoCrashHandler() }

        @JvmStatic
        fun getInstance(): VideoCrashHandler = sInstance
    }
}
