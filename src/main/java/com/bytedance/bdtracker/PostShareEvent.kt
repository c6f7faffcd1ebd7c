package com.bytedance.bdtracker

/**
 * EventBus event: the post postId was shared and now counts shareCount shares.
 */
class PostShareEvent(@JvmField val postId: String, @JvmField val shareCount: Int)
