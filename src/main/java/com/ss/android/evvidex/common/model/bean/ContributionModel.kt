/*
 * Holds the points a follow action earned and turns them, together with the follow state, into the
 * tip text shown to the user.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable
import kotlin.jvm.JvmField
import kotlin.jvm.Transient

@KeepClassAndMembers
open class ContributionModel : Serializable {

    /**
     * Transient fields like this one and isFollow are skipped by Java serialization and, under
     * Gson's default settings, are never read from JSON.
     */
    @JvmField
    @Transient
    var siteId = ""

    @Transient
    var isFollow = false

    @SerializedName("point")
    @JvmField
    var point = 0

    /**
     * There are three outcomes: following with point 5 formats the first tip with "5", following
     * with point 0 or below uses the plain success tip, and not following returns the fixed
     * cancelled text.
     */
    fun isShowPoint(): String {
        return if (isFollow) {
            if (point > 0) {
                EvviDexAppContext.context.getString(R.string.text_follow_success_tip_first,
                        "$point")
            } else {
                EvviDexAppContext.context.getString(R.string.text_follow_success_tip)
            }
        } else {
            "关注已取消"
        }
    }

}
