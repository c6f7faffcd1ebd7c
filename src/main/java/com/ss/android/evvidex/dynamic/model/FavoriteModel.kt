/*
 * Holds one favorite entry parsed by Gson: who favorited it, when, and the work it belongs to.
 */
package com.ss.android.evvidex.dynamic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import kotlin.jvm.JvmField

@KeepClassAndMembers
class FavoriteModel {

    @SerializedName(value = "user")
    @JvmField
    var user: UserModel? = null

    @SerializedName(value = "created_at")
    @JvmField
    var createdAt: String = ""
    /**
     * The "work" object holds either a post card or a video card, and FavoriteViewHolder checks
     * for them in that order.
     */
    @SerializedName(value = "work")
    var feedCard: FeedCard? = null
}
