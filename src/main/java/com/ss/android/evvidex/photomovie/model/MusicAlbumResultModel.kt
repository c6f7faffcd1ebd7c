package com.ss.android.evvidex.photomovie.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.BaseEntity
import com.ss.android.evvidex.common.model.bean.Event
import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * A page of photo-movie posts; for one music's list also its event and how many used it.
 */
class MusicAlbumResultModel : BaseEntity() {
    @JvmField
    @SerializedName("post_list")
    var list: ArrayList<PostCard> = ArrayList()

    @JvmField
    var more = false

    @JvmField
    @SerializedName("before_timestamp")
    var beforeTimestamp = 0

    @JvmField
    var event: Event? = null

    @JvmField
    var counts: String = "0"
}
