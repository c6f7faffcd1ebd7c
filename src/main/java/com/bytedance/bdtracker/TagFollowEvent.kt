package com.bytedance.bdtracker

import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.topic.model.TagInfoModel

/**
 * followState is a var so it can change after creation; tagModel cannot.
 */
data class TagFollowEvent(@JvmField val tagModel: TagModel, @JvmField var followState:Boolean) {
    /** Applying to a private circle only starts a review, so such a follow makes no member yet. */
    val joined get() = followState && !(tagModel.isPrivateCircle && tagModel.applyStatus == TagInfoModel.JOINING)
}
