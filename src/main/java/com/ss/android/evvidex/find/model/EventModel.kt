/*
 * Holds one event or topic entry read from JSON, with each field bound to a fixed key by Gson and
 * given a zero, false, -1 or empty default. isEventType splits entries into topics and everything
 * else. The companion's openPage uses that split to start either EventPageActivity or
 * TagPageActivity, passing the entry's tag id and tag name along with the caller's page name.
 */
package com.ss.android.evvidex.find.model

import android.app.Activity

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.detail.controller.EventPageActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity

import java.io.Serializable

import kotlin.jvm.JvmField

@KeepClassAndMembers
class EventModel : Serializable {
    @SerializedName("competition_type")
    @JvmField
    var competitionType: Int = 0
    @SerializedName("dueDays")
    @JvmField
    var dueDays: Int = 0
    @SerializedName("image_count")
    @JvmField
    var imageCount: Int = 0
    @SerializedName("introduction_id")
    @JvmField
    var introductionId: Int = 0
    @SerializedName("is_packet")
    @JvmField
    var isPacketEvent: Boolean = false
    @SerializedName("list_banner")
    @JvmField
    var listBanner: Boolean = false
    @SerializedName("remainingDays")
    @JvmField
    var remainingDays: Int = 0
    @SerializedName("tag_id")
    @JvmField
    var tagId: String = ""
    @SerializedName("tag_name")
    @JvmField
    var tagName: String = ""
    @SerializedName("created_at")
    @JvmField
    var createdAt: String = ""
    @SerializedName("status")
    @JvmField
    var status: String = ""
    @SerializedName("posts")
    @JvmField
    var posts: String = ""
    @SerializedName("new_posts")
    @JvmField
    var newPosts: String = ""
    @SerializedName("participants")
    @JvmField
    var participants = ""
    @SerializedName("end_at")
    @JvmField
    var endAt: String = ""
    @SerializedName("title")
    @JvmField
    var title: String = ""
    @SerializedName("url")
    @JvmField
    var url: String = ""
    @SerializedName("event_type")
    @JvmField
    var eventType: String = ""
    @SerializedName("deadline")
    @JvmField
    var deadline: String = ""
    @SerializedName("prize_desc")
    @JvmField
    var prizeDesc: String = ""
    @SerializedName("prize_url")
    @JvmField
    var prizeUrl: String = ""
    @SerializedName("introduction_url")
    @JvmField
    var introductionUrl: String = ""
    @SerializedName("images")
    @JvmField
    var images: ArrayList<String> = ArrayList()
    @SerializedName("app_url")
    @JvmField
    var appUrl: String = ""
    @SerializedName("category")
    @JvmField
    var category = ArrayList<String>()

    /**
     * Compares against "topic" only, so any other value counts as an event, including an empty
     * eventType.
     */
    fun isEventType(): Boolean {
        return eventType != "topic" //competition, video_competition摄影比赛,topic话题
    }

    /**
     * The default of -1 matches neither companion constant, selectedTypeMatch (1) or
     * selectedTypeAlternate (2).
     */
    @SerializedName("selectedType")
    @JvmField
    var selectedType: Int = -1

    companion object {

        const val selectedTypeMatch: Int = 1
        const val selectedTypeAlternate: Int = 2


        /**
         * Each branch builds its intent with the target activity's own createIntent, then sets the
         * class explicitly before starting it from the given activity. For example, an entry with
         * eventType "topic" opens TagPageActivity, and one with "competition" or an empty type
         * opens EventPageActivity.
         */
        fun openPage(item: EventModel, activity: Activity, pageName: String) {
            if (item.isEventType()) {
                val intent = EventPageActivity.createIntent(pageName, item.tagId, item.tagName)
                intent.setClass(activity, EventPageActivity::class.java)
                activity.startActivity(intent)
            } else {
                val intent = TagPageActivity.createIntent(pageName, item.tagId, item.tagName)
                intent.setClass(activity, TagPageActivity::class.java)
                activity.startActivity(intent)

            }
        }
    }
}
