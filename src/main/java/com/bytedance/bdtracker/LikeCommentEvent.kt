/*
 * Immutable value pairing a comment's note id with its liked state and like count.
 */
package com.bytedance.bdtracker

data class LikeCommentEvent(
        @JvmField val noteId: String,
        @JvmField val liked: Boolean,
        @JvmField val likes: Int
)
