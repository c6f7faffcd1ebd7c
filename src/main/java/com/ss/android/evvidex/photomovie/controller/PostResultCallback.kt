package com.ss.android.evvidex.photomovie.controller

import com.bytedance.bdtracker.PostResultEvent
import com.bytedance.bdtracker.PostRequestEvent

import de.greenrobot.event.EventBus

/**
 * Turns a (success, reason) callback into a PostResultEvent for the request's post id, posted on
 * the default EventBus. The reason is blanked on success.
 */
internal class PostResultCallback(private val event: PostRequestEvent) : Function2<Boolean, String, Unit> {
    override fun invoke(success: Boolean, reason: String) {
        val postResult = PostResultEvent(event.getPostId(), success, if (success) "" else reason)
        EventBus.getDefault().post(postResult)
    }

}
