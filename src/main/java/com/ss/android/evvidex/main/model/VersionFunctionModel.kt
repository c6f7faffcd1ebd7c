package com.ss.android.evvidex.main.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Gson model of the new-function tip: its pages, each an image with an optional title.
 */
@KeepClassAndMembers
class VersionFunctionModel : Serializable {
    @SerializedName("image_content")
    @JvmField
    var imageContents: ArrayList<ImageContent> = ArrayList()

    @KeepClassAndMembers
    class ImageContent : Serializable {
        @SerializedName("text")
        @JvmField
        var text: String? = null

        @SerializedName("url")
        @JvmField
        var url: String = ""
    }
}
