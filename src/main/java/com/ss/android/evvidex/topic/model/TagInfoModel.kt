/*
 * Holds a tag's details parsed by Gson from server JSON, with the key names given by
 * SerializedName. It also derives the owner display text and the tag kind from those fields. The
 * companion turns a join state into button text. Callers pass the subscription flag, an apply
 * status compared against NOT_JOIN, JOINED and JOINING, and whether the tag is public.
 */
package com.ss.android.evvidex.topic.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.model.UserModel

import java.io.Serializable

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class TagInfoModel: Serializable {

    fun hasOwner(): Boolean {
        // True only when the owner list is present and holds at least one entry.
        return !(ownerSiteList == null || ownerSiteList!!.isEmpty())
    }

    @JvmField @SerializedName("owners")
    var ownerSiteList: ArrayList<SiteModel>? = null

    @JvmField @SerializedName("hot_authors")
    var authorList:  ArrayList<UserModel>? = null
    //---------后端直出部分信息---------
    @JvmField @SerializedName("tag_type")
    var tagType: String? = null
    @JvmField @SerializedName("is_owner")
    var isOwner: Boolean = false

    @JvmField @SerializedName("has_excellent")
    var hasExcellent: Boolean = false
    @JvmField @SerializedName("cover_url")
    var coverUrl: String? = null
    @JvmField @SerializedName("tag_name")
    var tagName: String? = null
    @JvmField @SerializedName("acl_desc")
    var aclDesc: String? = null
    @JvmField @SerializedName("tag_id")
    var tagId: Int = 0
    @JvmField @SerializedName("subscribed")
    var isFollowing: Boolean = false
    @JvmField @SerializedName("acl")
    var isPrivateCircle: Boolean = false
    @JvmField @SerializedName("participants")
    var participantCount: Int = 0
    @JvmField @SerializedName("posts")
    var postCount: Int = 0

    @JvmField @SerializedName("apply_status")
    var applyStatus = 0

    @JvmField @SerializedName("edit_url")
    var editUrl: String? = null

    /**
     * With no SerializedName, Gson matches this field by its own name.
     */
    @JvmField
    var description: String? = null

    /**
     * A single owner shows their name; several owners show the first name plus "等人"; a null or
     * empty list gives an empty string.
     */
    val showOwnerName: String
        get() {
            var ownerName = ""
            ownerSiteList?.takeIf { it.isNotEmpty() }?.let {
                ownerName = if (it.size == 1) {
                    it[0].name
                } else {
                    "${it[0].name}等人"
                }
            }

            return ownerName
        }

    /**
     * Kotlin's String?.equals is null-safe, so a null tagType makes both isTopic and isCommon
     * false.
     */
    val isTopic: Boolean
        get() = tagType.equals("topic")

    val isCommon: Boolean
        get() = tagType.equals("common")

    companion object {
        @JvmStatic
        val NOT_JOIN = 0
        @JvmStatic
        var JOINED = 1
            private set
        @JvmStatic
        var JOINING = 2
            private set

        // Returns the full text, or with shortText the icon text, which may be null. When
        // subscribed, applyStatus 2 gives the review text but a null icon text, and an unknown
        // status such as 5 gives an empty string. When not subscribed and public, the default
        // joined text is kept. When not subscribed and private, the result is a join text, shorter
        // when textOnly is set.
        @JvmStatic
        fun getFollowStr(subscribed: Boolean, applyStatus: Int, isPublic: Boolean, shortText: Boolean = false, textOnly: Boolean = false): String? {
            var iconText: String? = null
            var text = "已加入"

            if (subscribed) {
                when (applyStatus) {
                    NOT_JOIN -> {
                        text = if(textOnly) "申请" else "申请加入"
                        iconText = "加入"
                    }
                    JOINING -> text = "审核中"
                    JOINED -> text = "已加入"
                    else -> text = ""
                }
            } else if (!isPublic) {
                if (textOnly) {
                    text = "加入"
                    iconText = "加入"
                } else {
                    text = "立即加入"
                    iconText = "加入"
                }
            }

            return if (shortText) iconText else text
        }
    }
}
