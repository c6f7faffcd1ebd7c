package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.TagModel

/**
 * followState is a var so it can change after creation; tagModel cannot.
 */
data class TagFollowEvent(@JvmField val tagModel: TagModel, @JvmField var followState:Boolean)
