/*
 * Turns per-activity callbacks into app-level ones using two counters. startedCount going from 0
 * to 1 fires onApplicationStarted and going from 1 to 0 fires onApplicationStopped. resumedCount
 * does the same for resume and pause. Listeners are only added, never removed, and are called in
 * the order they were added.
 */
package com.ss.android.evvidex.common.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the started and resumed activities and tells each TCProcessLifecycle when the app as a
 * whole starts, resumes, pauses or stops.
 */
class TCProcessLifecycleStub : Application.ActivityLifecycleCallbacks {

    private val lifecycles = ArrayList<TCProcessLifecycle>()
    /**
     * Example: A starts (1, started fires), B starts (2), A stops (1), B stops (0, stopped fires).
     * Moving between activities does not report a stop, because Android starts the new one before
     * stopping the old one.
     */
    private var startedCount = 0
    private var resumedCount = 0

    fun addProcessLifecycle(lifecycle: TCProcessLifecycle) {
        lifecycles.add(lifecycle)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
        if (startedCount == 1) {
            lifecycles.forEach { it.onApplicationStarted(activity) }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        resumedCount++
        if (resumedCount == 1) {
            lifecycles.forEach { it.onApplicationResumed(activity) }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // maxOf keeps an unmatched pause from driving the count below zero. The pause callback
        // still fires at 0 in that case.
        resumedCount = maxOf(0, resumedCount - 1)
        if (resumedCount == 0) {
            lifecycles.forEach { it.onApplicationPaused() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount = maxOf(0, startedCount - 1)
        if (startedCount == 0) {
            lifecycles.forEach { it.onApplicationStopped() }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
