/*
 * As an ActivityLifecycleCallbacks, it is called on every activity's lifecycle change. The two
 * logging callbacks go through LogUtil.d, so they print nothing while LogUtil.ENABLE_DEBUG is
 * false.
 */
package com.ss.android.evvidex.common.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ss.android.evvidex.common.applog.LogUtil

/**
 * Logs each activity's creation and destruction.
 */
class EvviDexActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The simple class name has no package, so two activities with the same simple name log
        // the same text.
        LogUtil.d("ActivityLifecycle", "created " + activity.javaClass.simpleName)
    }

    /**
     * Start, resume, pause, stop and state saving are left empty on purpose.
     */
    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        LogUtil.d("ActivityLifecycle", "destroyed " + activity.javaClass.simpleName)
    }
}
