package com.bytedance.bdtracker

/**
 * 置顶作品
 */
data class CircleWorkTopEvent(val postId: String, val tagId: String, val isCircleWorkTop: Boolean)
