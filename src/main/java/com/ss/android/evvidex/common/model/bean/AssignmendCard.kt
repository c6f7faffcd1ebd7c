/*
 * Card read from JSON that holds a display text and a link; the JSON key "url" fills linkeUrl, and
 * both fields default to empty strings.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable
import kotlin.jvm.JvmField

@KeepClassAndMembers
open class AssignmendCard : Serializable {
    @SerializedName("text")
    @JvmField
    var text: String = ""
    @SerializedName("url")
    @JvmField
    var linkeUrl: String = ""
}
