/*
 * The JSON model of one home tab. It adds an entry payload and a first post id to TabModel, and
 * HomePagerAdapter reads them to build that tab's fragment.
 */
package com.ss.android.evvidex.main.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.common.view.tablayout.TabModel
import java.io.Serializable

@KeepClassAndMembers
class HomeTabModel : TabModel(), Serializable {
    /**
     * HomePagerAdapter reads url for web tabs, module, channel and data for rn tabs, and id for
     * tag tabs.
     */
    @SerializedName("entry")
    @JvmField
    public var entry: EntryModel = EntryModel()
    @SerializedName("firstPostId")
    @JvmField
    public var firstPostId: String = ""

    @KeepClassAndMembers
    public class EntryModel : Serializable {
        @SerializedName("url")
        @JvmField
        public var url: String = ""
        @SerializedName("id")
        @JvmField
        public var id: Int = 0
        @SerializedName("module")
        @JvmField
        public var module: String = ""
        @SerializedName("channel")
        @JvmField
        public var channel: String = ""
        @SerializedName("category")
        @JvmField
        public var category: String = ""
        /**
         * This stays null when the key is absent, and an rn tab with null data falls back to the
         * recommend feed.
         */
        @SerializedName("data")
        @JvmField
        public var data: JsonObject? = null

    }
}
