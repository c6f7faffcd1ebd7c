/*
 * Holds one tab's display data, which Gson reads under the given JSON keys and which can be passed
 * as Serializable; name becomes the tab title text.
 */
package com.ss.android.evvidex.common.view.tablayout

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

import kotlin.jvm.JvmField

@KeepClassAndMembers
open class TabModel : Serializable {
    @SerializedName("name")
    @JvmField
    var name: String = ""

    @SerializedName("type")
    @JvmField
    var type: String = ""

    @SerializedName("isRedDot")
    @JvmField
    var isRedDot: Boolean = false
}
