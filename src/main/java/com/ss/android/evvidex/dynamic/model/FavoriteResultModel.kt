/*
 * Holds one page of favorites parsed by Gson, with paging values and string counters next to the
 * entry list.
 */
package com.ss.android.evvidex.dynamic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import kotlin.jvm.JvmField

@KeepClassAndMembers
class FavoriteResultModel {

    @SerializedName(value = "total")
    @JvmField
    var total: Int = 0

    @SerializedName("before_timestamp")
    @JvmField
    var beforeTimestamp: Int = 0

    @SerializedName("more")
    @JvmField
    var more: Boolean = false

    @SerializedName("newFollowers")
    @JvmField
    var newFollowers: String = ""

    @SerializedName("newNotifications")
    @JvmField
    var newNotifications: String = ""

    /**
     * The class has a no-argument constructor, so Gson keeps this initial empty list when
     * "favorite_list" is missing. Readers therefore get an empty list, not null.
     */
    @SerializedName(value = "favorite_list")
    @JvmField
    var favoriteList = ArrayList<FavoriteModel>()
}
