package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * EventBus event: a picture post shown in a feed changed; postCard is its new state.
 */
class PicPostUpdateEvent(@JvmField val postCard: PostCard)
