package com.bytedance.bdtracker

/**
 * A request about one post, answered by a [PostResultEvent] once it is done; a() is the post's id.
 */
class xo(private val postId: String) {
    fun a(): String = postId
}
