/*
 * Collects the flags a share dialog needs about one piece of content into a Serializable object.
 * One of two factories fills it from a PostCard or a VideoCard. Both factories mark the content as
 * the viewer's own only when a user is logged in and that user's id equals the card's author id.
 * Circle data is attached only for posts whose card reports isOwner, and isTagOwner reads that
 * data.
 */
package com.ss.android.evvidex.common.dialog.model

import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import java.io.Serializable
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class ShareDataDetail : Serializable {
    var contentType: String = ""
    var contentId: String = ""
    var isFollowing: Boolean = false
    var isFavorite: Boolean = false
    var isCollected: Boolean = false
    var isWorkTop: Boolean = false
    var isSelfWork: Boolean = false
    var isDelete: Boolean = false
    //是否在作品TagFeed列表内
    @JvmField var inTagFeedList = false
    //是否是私密圈子内容
    @JvmField var privateCircleModel: PrivateCircleModel? = null
    //作品权限
    var onlySelf: Boolean = false

    /**
     * True only for posts built from a card with isOwner set; fromVideoCard never sets the circle
     * model, so for videos this is always false.
     */
    fun showCircleWorkStar() = privateCircleModel != null

    /**
     * Returns isOwner of the first topic whose tagId, turned into a string, equals
     * toTopTag.tag_id; for example, tagId 42 matches tag_id "42". Returns false when there is no
     * circle model, no toTopTag, no topics or no match.
     */
    fun isTagOwner(): Boolean {
        privateCircleModel?.let { circleModel ->
            circleModel.toTopTag ?: return false
            circleModel.topics ?: return false
            for (tagModel in circleModel.topics!!) {
                if (tagModel.tagId.toString() == circleModel.toTopTag?.tag_id){
                    return tagModel.isOwner
                }
            }
        }
        return false
    }

    companion object {
        @JvmStatic
        fun fromPostCard(postCard: PostCard): ShareDataDetail {
            val data = ShareDataDetail()
            data.contentType = "post"
            data.contentId = postCard.post_id
            data.isFollowing = postCard.site?.is_following ?: false
            data.isFavorite = postCard.is_favorite
            data.isCollected = postCard.isCollected
            data.isWorkTop = postCard.isWorkTop
            data.isSelfWork =
                AccountManager.isLogin() && AccountManager.userId == postCard.author_id
            data.isDelete = postCard.isDelete
            data.inTagFeedList = postCard.inTagFeedList
            // Only the value 1 marks the post as visible to its author alone; any other value
            // gives false.
            data.onlySelf = postCard.isSelf == 1
            if(postCard.isOwner){
                val circleModel = PrivateCircleModel()
                circleModel.topics = postCard.topics
                circleModel.isHot = postCard.isHot
                circleModel.isOwnerTop = postCard.isOwnerTop
                circleModel.toTopTag = postCard.toTopTag
                circleModel.toStarTopicId = postCard.toStarTopicId
                data.privateCircleModel = circleModel
            }
            return data
        }

        @JvmStatic
        fun fromVideoCard(videoCard: VideoCard): ShareDataDetail {
            val data = ShareDataDetail()
            data.contentType = videoCard.type
            data.contentId = videoCard.vid
            data.isFollowing = videoCard.author?.isFollowing ?: false
            data.isFavorite = videoCard.liked
            data.isCollected = videoCard.isCollected
            data.isWorkTop = videoCard.isWorkTop
            data.isSelfWork =
                AccountManager.isLogin() && AccountManager.userId == videoCard.author?.siteId.toString()
            // isDelete, inTagFeedList and privateCircleModel keep their defaults for videos.
            data.onlySelf = videoCard.isSelf
            return data
        }
    }

}
