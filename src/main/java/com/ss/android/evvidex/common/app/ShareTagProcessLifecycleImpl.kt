/*
 * Reacts to process-level resume events for share tags. Each resume clears the shared flag, then
 * sets it only when the resumed activity is SplashActivity and the account is logged in. Any other
 * activity goes to TagShareHelper.handleActivityResume instead.
 */
package com.ss.android.evvidex.common.app

import android.app.Activity

import com.bytedance.bdtracker.TagShareHelper
import com.ss.android.evvidex.splash.controller.SplashActivity

class ShareTagProcessLifecycleImpl: TCProcessLifecycle {
    companion object {
        /**
         * Lives in the companion, so one value is shared process-wide and is overwritten on every
         * resume; a null activity leaves it false.
         */
        var shouldMainActivityCheckShareToken = false
    }

    override fun onApplicationStarted(activity: Activity?) {
    }

    override fun onApplicationResumed(activity: Activity?) {
        shouldMainActivityCheckShareToken = false
        activity?.apply {
            if (this is SplashActivity) {
                if (AccountManager.instance().isLogin) {
                    shouldMainActivityCheckShareToken = true
                }
            } else  {
                TagShareHelper.handleActivityResume(this)
            }
        }
    }

    override fun onApplicationPaused() {
    }

    override fun onApplicationStopped() {
    }
}
