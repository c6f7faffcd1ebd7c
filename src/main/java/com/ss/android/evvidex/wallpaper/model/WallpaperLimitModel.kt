/*
 * Holds a wallpaper URL with the viewer's follow and reward state and whether its author requires
 * following or a reward, mapped from JSON by Gson. Keys missing from the JSON keep the defaults,
 * an empty URL and false.
 */
package com.ss.android.evvidex.wallpaper.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable
import kotlin.jvm.JvmField

@KeepClassAndMembers
class WallpaperLimitModel : Serializable {
    @SerializedName("url")
    @JvmField
    var url: String = ""
    @SerializedName("is_following")
    @JvmField
    var isFollowing: Boolean = false
    @SerializedName("is_reward")
    @JvmField
    var isReward: Boolean = false
    @SerializedName("author_require_following")
    @JvmField
    var authorRequireFollowing: Boolean = false
    @SerializedName("author_require_reward")
    @JvmField
    var authorRequireReward: Boolean = false
}
