/*
 * Circle tag model read from JSON on top of FeedTagModel, adding owners, counts, and follow and
 * permission flags. Identity is the tagId alone: equals and hashCode both use it. Two models that
 * differ only in follow state or counts still match in sets and lists. clone() and
 * genTagModelFromTagInfoModel build new instances field by field, and tagFollowStr derives display
 * text from isFollowing.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.SiteModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.topic.model.TagInfoModel
import java.io.Serializable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@KeepClassAndMembers
open class TagModel : FeedTagModel(), Serializable, Cloneable {

    //圈子管理员
    @SerializedName("owners")
    @JvmField
    var owners: ArrayList<SiteModel>? = null

    //圈子内的作品数
    @SerializedName("posts")
    @JvmField
    var postCount = 0

    //圈子关注者数量
    @SerializedName("subscribers")
    @JvmField
    var subscriberCount = 0

    //圈子是否已关注
    @SerializedName(value = "is_following", alternate = ["subscribed"])
    var isFollowing = false

    //作品圈的描述
    @SerializedName("acl_desc")
    @JvmField
    var aclDesc: String? = null

    //申请状态
    @SerializedName("apply_status")
    @JvmField
    var applyStatus = 0

    //编辑圈子url
    @SerializedName("edit_url")
    @JvmField
    var editUrl: String? = null

    //图片链接
    @SerializedName("image_urls")
    @JvmField
    var imageUrls: ArrayList<String>? = null

    //当前用户是否是圈子编辑
    @SerializedName("is_owner")
    @JvmField
    var isOwner = false

    //是否为置顶作品
    @SerializedName("is_top")
    @JvmField
    var isTopWork: Boolean = false

    //是否为精选作品
    @SerializedName("is_excellent")
    @JvmField
    var isStarWork: Boolean = false

    //是不是私有标签
    @SerializedName("acl")
    @JvmField
    var isPrivateCircle = false

    /**
     * Returns the first owner, in list order, whose verificationList is not empty. It returns null
     * when owners is null, empty or has no verified entry. For example, with owners [A unverified,
     * B verified, C verified] the result is B.
     */
    fun getShowOwner(): SiteModel? {
        owners?.let {
            if (it.isNotEmpty()) {
                for (item in it) {
                    if (!item.verificationList.isNullOrEmpty()) {
                        return item
                    }
                }
            }
        }
        return null
    }

    override fun equals(other: Any?): Boolean {
        return if (other is TagModel) {
            this.tagId == (other as FeedTagModel).tagId
        } else {
            // Any object that is not a TagModel is unequal, including a plain FeedTagModel with
            // the same tagId.
            false
        }
    }

    override fun hashCode(): Int {
        return tagId
    }

    /**
     * Builds a new TagModel instead of calling super.clone(). owners, imageUrls and
     * subscriberCount are not copied and keep their defaults in the copy, so no lists are shared
     * with the original.
     */
    public override fun clone(): TagModel {
        val tagModel = TagModel()
        tagModel.postCount = this.postCount
        tagModel.participantCount = this.participantCount
        tagModel.isFollowing = this.isFollowing
        tagModel.description = this.description
        tagModel.coverUrl = this.coverUrl
        tagModel.tagId = this.tagId
        tagModel.tagName = this.tagName
        tagModel.tagType = this.tagType
        tagModel.isPrivateCircle = this.isPrivateCircle
        tagModel.applyStatus = this.applyStatus
        tagModel.editUrl = this.editUrl
        tagModel.isOwner = this.isOwner
        tagModel.aclDesc = this.aclDesc
        tagModel.isStarWork = this.isStarWork
        tagModel.isTopWork = this.isTopWork
        return tagModel
    }

    /**
     * Recomputed on every read from the current isFollowing through getTagFollowStr, so it changes
     * as soon as the follow flag does.
     */
    val tagFollowStr get() = getTagFollowStr(isFollowing)

    companion object {
        @JvmStatic
        fun genTagModelFromTagInfoModel(tagInfoModel: TagInfoModel): TagModel {
            val tagModel = TagModel()
            tagModel.tagId = tagInfoModel.tagId
            tagModel.tagName = tagInfoModel.tagName
            tagModel.coverUrl = tagInfoModel.coverUrl
            tagModel.postCount = tagInfoModel.postCount
            tagModel.participantCount = tagInfoModel.participantCount
            tagModel.isFollowing = tagInfoModel.isFollowing
            tagModel.description = tagInfoModel.description
            tagModel.tagType = tagInfoModel.tagType
            tagModel.isPrivateCircle = tagInfoModel.isPrivateCircle
            tagModel.applyStatus = tagInfoModel.applyStatus
            tagModel.editUrl = tagInfoModel.editUrl
            tagModel.isOwner = tagInfoModel.isOwner
            tagModel.aclDesc = tagInfoModel.aclDesc
            return tagModel
        }
    }

}
