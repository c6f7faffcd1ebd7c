package com.bytedance.bdtracker

import com.ss.android.evvidex.common.db.WelcomeImagesDbManager
import com.ss.android.evvidex.common.util.LogcatUtils

/**
 * The outcome of one round of welcome image downloads: how many showings are still waiting for
 * their image afterwards.
 */
class WelcomeImageDownloadResult private constructor(val pendingCount: Int) {

    companion object {
        /** Reads the state after the downloads; runs on the worker thread. */
        @JvmStatic
        fun create(): WelcomeImageDownloadResult =
                WelcomeImageDownloadResult(WelcomeImagesDbManager.instance().getFlyingImages().size)

        @JvmStatic
        fun handle(result: WelcomeImageDownloadResult) {
            LogcatUtils.e("EvvidexService welcome images downloaded, still pending: " + result.pendingCount)
        }
    }
}
