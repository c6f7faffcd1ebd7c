package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.FeedCard

/**
 * EventBus event: a post ("post", keyed by post_id) or a video ("video", keyed by vid) was deleted.
 */
class PostDeleteEvent @JvmOverloads constructor(@JvmField val postId: String, @JvmField val type: String = "post") {

    val vid: String
        get() = postId

    fun matches(card: FeedCard): Boolean {
        return if (type == "video") {
            card.videoCard?.vid == postId
        } else {
            card.postCard?.post_id == postId
        }
    }
}
