/*
 * Measures named launch intervals. setStartTime stores the current wall-clock time under a type
 * key, and setEndTime, when that key is present, logs and reports the elapsed milliseconds and
 * then removes the key. An end without a start does nothing, and a repeated start replaces the
 * earlier time.
 */
package com.ss.android.instrumentation

import androidx.collection.ArrayMap

object LaunchDurationManager {

    object Type {
        const val FIRST_START_DURATION = "app_first_launch"
        const val APP_COLD_START_DURATION = "app_cold_launch"
        const val APP_HOT_START_DURATION = "app_warm_launch"
        const val SPLASH_TO_MAIN_DURATION = "splash_to_main"
        const val SKIP_SPLASH_DURATION = "skip_splash_to_main"
        const val CLICK_SPLASH_TO_MAIN_DURATION = "click_splash_content_to_main"
    }

    private val log = AndroidAgentLog.getAgent()

    private var mTimeData = ArrayMap<String, Long>()

    fun setStartTime(type: String) {
        mTimeData[type] = System.currentTimeMillis()
    }

    fun setEndTime(type: String) {
        if (mTimeData.containsKey(type)) {
            // For example, a start at 1000 ms and an end at 1350 ms report 350.
            val duration = System.currentTimeMillis() - (mTimeData[type] as Long)
            log.info("Displayed： $type= $duration")
            MonitorDataInject.addAppLaunchTime(type, duration)
            mTimeData.remove(type)
        }
    }

    fun containsKey(type: String): Boolean {
        return mTimeData.containsKey(type)
    }

}
