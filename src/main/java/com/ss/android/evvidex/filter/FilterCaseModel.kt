/*
 * Extends the base filter model with the author's avatar, id and follow flag read from JSON.
 */
package com.ss.android.evvidex.filter

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

@KeepClassAndMembers
class FilterCaseModel : FilterBaseCaseModel(), Serializable {
    @SerializedName("filter_icon_url")
    var filterAuthorAvatar = ""
    @SerializedName("author_id")
    var filterAuthorId = ""
    @SerializedName("is_following")
    var filterAuthorFollowing = false
    /**
     * Without an annotation, settings is matched by its field name and stays null when absent.
     */
    var settings: FilterSettings? = null
}
