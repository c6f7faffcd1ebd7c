package com.ss.android.evvidex.detail.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Answer to a like (favorite) change: the new status, favorite or unfavorite, the count and the points.
 */
@KeepClassAndMembers
class PostFavoriteResultModel : Serializable {
    @SerializedName("favorite_status")
    @JvmField
    var favoriteStatus: String = ""

    @SerializedName("favorite_count")
    @JvmField
    var favoriteCount: Int = 0

    @SerializedName("point")
    @JvmField
    var point: Int = 0
}
