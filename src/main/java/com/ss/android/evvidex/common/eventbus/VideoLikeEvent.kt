/*
 * Immutable record of a like change on a video, bundling its id, like state, count, user and card.
 */
package com.ss.android.evvidex.common.eventbus

import com.ss.android.evvidex.common.model.bean.SiteBase
import com.ss.android.evvidex.common.model.bean.VideoCard

import kotlin.jvm.JvmField

/**
 * All five fields are non-null and fixed at construction.
 */
data class VideoLikeEvent(@JvmField val vid: String,
                          @JvmField val liked: Boolean,
                          @JvmField val likes: Int,
                          /*点赞的用户信息*/
                          @JvmField val user: SiteBase,
                          @JvmField val videoCard: VideoCard)
