package com.bytedance.bdtracker

/**
 * EventBus event: the outcome of a [PostRequestEvent] for one post; reason is empty on success.
 */
class PostResultEvent(val postId: String, val success: Boolean, val reason: String)
