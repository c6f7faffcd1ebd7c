/*
 * Gson fills newModel from new and totalModel from total; each stays null when its key is absent.
 * Every AchievementModel carries a status flag, a favorites count and, when present, the post.
 */
package com.ss.android.evvidex.feed.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Gson model of the achievement check: the newest single-post achievement and the total one.
 */
@KeepClassAndMembers
class AchievementResultModel : Serializable {
    @SerializedName("new")
    var newModel: AchievementModel? = null

    @SerializedName("total")
    var totalModel: AchievementModel? = null

    @KeepClassAndMembers
    class AchievementModel : Serializable {
        @SerializedName("status")
        var status = false

        @SerializedName("favorites")
        var favorites = 0

        @SerializedName("post")
        var post: PostCard? = null
    }
}
