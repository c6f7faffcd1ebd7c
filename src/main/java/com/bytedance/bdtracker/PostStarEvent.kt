/*
 * Carries a post ID, tag ID and whether that post is starred.
 */
package com.bytedance.bdtracker

data class PostStarEvent(
    val postId : String,
    val tagId: String,
    val isStar: Boolean
)
