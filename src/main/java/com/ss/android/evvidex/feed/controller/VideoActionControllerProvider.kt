/*
 * A factory function that builds a new VideoActionController on every invoke, never reusing an
 * instance.
 */
package com.ss.android.evvidex.feed.controller

import com.bytedance.bdtracker.VideoActionController

internal object VideoActionControllerProvider : () -> VideoActionController {
    override fun invoke(): VideoActionController {
        return VideoActionController()
    }
}
