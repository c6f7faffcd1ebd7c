package com.bytedance.bdtracker

/**
 * A like change of a post: the same event as LikePostEvent.
 */
typealias PostLikeEvent = LikePostEvent
