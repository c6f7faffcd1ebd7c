package com.ss.android.evvidex.video.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.BaseEntity
import com.ss.android.evvidex.common.model.bean.FeedCard

/**
 * A page of the recommended video feed: video and banner cards, still raw until parsed.
 */
class VideoRcmdListResultModel : BaseEntity() {
    @SerializedName("feedList")
    var feedList: ArrayList<FeedCard> = ArrayList()

    var more = false

    @SerializedName("before_timestamp")
    var beforeTimestamp = 0
}
