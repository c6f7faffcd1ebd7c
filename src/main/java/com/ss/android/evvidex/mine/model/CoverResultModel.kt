package com.ss.android.evvidex.mine.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

/**
 * The answer to a cover upload: the site with its new cover.
 */
@KeepClassAndMembers
class CoverResultModel {
    @SerializedName("site")
    @JvmField
    var site: Site? = null

    @KeepClassAndMembers
    class Site {
        @SerializedName("cover")
        @JvmField
        var cover: String = ""
    }
}
