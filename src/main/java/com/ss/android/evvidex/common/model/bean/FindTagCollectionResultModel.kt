/*
 * Holds the find page's recommended circles in five groups, each read from its own key of the
 * reply; a group the reply lacks stays null.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The circles the find page recommends, in five groups.
 */
class FindTagCollectionResultModel : Serializable {
    @SerializedName("hot")
    var hotTagListModel: TagListModel? = null
    @SerializedName("interest")
    var interestTagListModel: TagListModel? = null
    @SerializedName("study")
    var studyTagListModel: TagListModel? = null
    @SerializedName("campus")
    var campusTagListModel: TagListModel? = null
    @SerializedName("region")
    var regionTagListModel: TagListModel? = null

    /**
     * Wraps one group; its list comes from the key tag_list and stays null when that key is
     * missing.
     */
    class TagListModel : Serializable {
        @SerializedName("tag_list")
        var tagList: List<TagModel>? = null
    }
}
