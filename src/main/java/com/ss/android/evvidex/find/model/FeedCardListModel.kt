/*
 * Carries a JSON "feedList" array as FeedCard objects; the class is open so other list models can
 * extend it.
 */
package com.ss.android.evvidex.find.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

import kotlin.jvm.JvmField

@KeepClassAndMembers
open class FeedCardListModel : Serializable {
    @SerializedName("feedList")
    @JvmField
    var feedList: ArrayList<FeedCard> = ArrayList()
}
