/*
 * Immutable value for a post's like change: post id, owning site, liked state, count, and an
 * optional post card.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.SiteBase

data class LikePostEvent(
        @JvmField val postId: String,
        @JvmField val user: SiteBase,
        @JvmField val liked: Boolean,
        @JvmField val likes: Int,
        @JvmField val post: PostCard?
)
