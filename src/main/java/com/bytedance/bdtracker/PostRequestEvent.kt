package com.bytedance.bdtracker

/**
 * A request about one post, answered by a [PostResultEvent] once it is done; getPostId() is the
 * post's id.
 */
class PostRequestEvent(private val postId: String) {
    fun getPostId(): String = postId
}
