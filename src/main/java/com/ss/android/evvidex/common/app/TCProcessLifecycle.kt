package com.ss.android.evvidex.common.app

import android.app.Activity

/**
 * Callbacks for the whole app coming to the front or going to the back, as told by
 * TCProcessLifecycleStub.
 */
interface TCProcessLifecycle {
    fun onApplicationStarted(activity: Activity?)
    fun onApplicationResumed(activity: Activity?)
    fun onApplicationPaused()
    fun onApplicationStopped()
}
