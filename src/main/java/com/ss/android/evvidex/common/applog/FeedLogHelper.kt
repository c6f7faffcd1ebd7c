/*
 * Reports feed analytics in two ways: JSON events through the inherited logV3
 * (feed_recommend_click, feed_yt_click and feed_content_btn_click), and form posts of
 * recommendation user actions to Urls.TC_POSE_RECOMMEND_USER_ACTION through HttpAgent. The
 * PostCard entry points drop the event when the card is null or lacks rqt_id or post_id, take the
 * first image's id, and route to a private builder that adds optional keys only when present. The
 * TYPE_* and POSITION_* constants are strings a caller can pass as type or click position. No
 * state is kept.
 */
package com.ss.android.evvidex.common.applog

import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import org.json.JSONException
import org.json.JSONObject
import platform.http.HttpAgent
import platform.http.responsehandler.ResponseHandler

object FeedLogHelper : BaseLogHelper() {
    /**
     * Feed流评论点击类型
     */
    const val POSITION_COMMENT_CHOICE = "comment_choice"//评论点赞

    /**
     * Feed流评论点击类型
     */
    const val POSITION_COMMENT_NUM = "comment_num"//评论数量

    /**
     * Feed流评论点击类型
     */
    const val POSITION_COMMENT_SEND = "comment_send"//评论发送

    /**
     * Feed流评论点击类型
     */
    const val POSITION_DESCRIPTION_TAGS = "description_tags"

    /**
     * Feed流评论点击类型
     */
    const val POSITION_DESCRIPTION_EXPANSION = "description_expansion"

    /**
     * Feed停留时长
     */
    const val TYPE_FEED_STAY_TIME = "feed_staytime"

    /**
     * Feed流是否消失
     */
    const val TYPE_FEED_POST_SHOW = "show"
    /**
     * 点击Feed流评论 点赞、场数、评论
     */
    const val TYPE_VIEW_COMMENT = "view_comment"

    /**
     * 评论进入或隐藏
     */
    const val TYPE_COMMENT_STAY_TIME = "comment_staytime"

    const val TYPE_FINISH = "finish"
    const val TYPE_PICTURE = "picture"
    const val TYPE_AUTHOR = "author"
    const val TYPE_TAG = "tag"
    const val TYPE_FOLLOW = "follow"
    const val TYPE_LIKE = "like"
    const val TYPE_COLLECT = "collect"
    const val TYPE_COMMENT = "comment"
    const val TYPE_SHARE = "share"
    const val TYPE_DOWNLOAD = "download"
    const val TYPE_MUSIC = "music"
    const val TYPE_DETAIL = "detail"
    const val TYPE_SLIDE_RIGHT = "slide_right"
    const val TYPE_SLIDE_LEFT = "slide_left"
    const val TYPE_SLIDE_UP = "slide_up"
    const val TYPE_MORE = "more"
    const val POSITION_REM_REASON = "rem_reason"

    /**
     * 动态推荐click
     */
    @JvmStatic
    fun feedRecommendEvent(postCard: PostCard?, type: String) {
        postCard ?: return
        val rqtId = postCard.rqt_id
        // Nothing is logged unless rqt_id and post_id are both non-empty; the checked rqtId is
        // then passed on as non-null.
        if (rqtId.isNullOrEmpty() || postCard.post_id.isNullOrEmpty()) {
            return
        }
        // With no images, img_id becomes the empty string, which both builders then leave out of
        // the event.
        val firstImageId = if (postCard.images.isNullOrEmpty()) "" else postCard.images[0].img_id.toString()
        // Film cards are logged as feed_yt_click, and all other cards as feed_recommend_click.
        if (postCard.isFilm) {
            feedFilmEvent(type, rqtId, postCard.post_id, postCard.author_id, firstImageId)
        } else {
            feedPostEvent(type, rqtId, postCard.post_id, postCard.author_id, firstImageId)
        }
    }

    /**
     * 动态推荐duration
     */
    fun feedRecommendDurationEvent(postCard: PostCard?, type: String, duration: Int) {
        postCard ?: return
        val rqtId = postCard.rqt_id
        if (rqtId.isNullOrEmpty() || postCard.post_id.isNullOrEmpty()) {
            return
        }
        // Unlike feedRecommendEvent, this does not branch on isFilm,
        // so it always logs feed_recommend_click.
        val firstImageId = if (postCard.images.isNullOrEmpty()) "" else postCard.images[0].img_id.toString()
        feedPostEvent(type, rqtId, postCard.post_id, postCard.author_id, firstImageId, duration)
    }

    /**
     * Thin public wrapper; an omitted clickPosition is still sent as an empty feed_click_position.
     */
    fun feedContentBtnClickAction(contentId: String, currentPage: String, enterFrom: String, clickPosition: String = "") {
        feedContentBtnEvent(contentId, currentPage, enterFrom, clickPosition)
    }

    /**
     * 图文推荐
     */
    private fun feedPostEvent(type: String, rqtId: String, postId: String, authorId: String?, firstImageId: String?, duration: Int = 0) {
        val params = JSONObject()
        try {
            params.put("type", type)
            params.put("rqt_id", rqtId)
            params.put("post_id", postId)
            // author_id and img_id are added only when non-blank, so a whitespace-only value is
            // dropped here.
            if (!authorId.isNullOrBlank()) {
                params.put("author_id", authorId)
            }
            if (!firstImageId.isNullOrBlank()) {
                params.put("img_id", firstImageId)
            }
            // duration is sent only between 1000 and 300000 inclusive: 999 and the default 0 are
            // left out, while 1000 and 300000 are kept.
            if (1000 <= duration && 300000 >= duration) {
                params.put("duration", duration)
            }
        } catch (e: JSONException) {
        }
        logV3("feed_recommend_click", params)
    }

    /**
     * 拍同款推荐播放
     */
    private fun feedFilmEvent(type: String, rqtId: String, postId: String, authorId: String?, firstImageId: String?) {
        val params = JSONObject()
        try {
            params.put("type", type)
            params.put("rqt_id", rqtId)
            params.put("post_id", postId)
            // Here author_id uses isNullOrEmpty, so a whitespace-only author id is still sent,
            // unlike in feedPostEvent.
            if (!authorId.isNullOrEmpty()) {
                params.put("author_id", authorId)
            }
            if (!firstImageId.isNullOrBlank()) {
                params.put("img_id", firstImageId)
            }
        } catch (e: JSONException) {
        }
        logV3("feed_yt_click", params)
    }

    /**
     * 上报推荐动态的用户交互动作
     *
     * @param postCard 动态
     * @param type 交互类型,为空时不上报
     */
    fun postRecommendPostUserAction(postCard: PostCard?, type: String = "") {
        if (postCard != null) {
            val rqt_id = postCard.rqt_id
            // Without rqt_id no request is made; type is optional and is added only when
            // non-empty.
            if (rqt_id.isNullOrEmpty()) return
            val params = ArrayMap<String, String?>()
            // content_type is "film" only when musicModel exists with musicId above 0; a null
            // model or a musicId of 0 gives "post".
            params["content_type"] = postCard.musicModel?.run {
                if (this.musicId > 0) "film" else "post"
            } ?: "post"
            params["content_id"] = postCard.post_id
            // author_id comes from the site and is null when site is null; it is put into the map
            // as it is.
            params["author_id"] = postCard.site?.site_id
            if (type.isNotEmpty()) {
                params["type"] = type
            }

            // The handler overrides nothing, so the call's result is not acted on here.
            HttpAgent.post(Urls.TC_POSE_RECOMMEND_USER_ACTION, params, object : ResponseHandler() {})
        }
    }

    fun postRecommendUserVideoAction(videoCard: VideoCard?) {
        if (videoCard != null) {
            val params = ArrayMap<String, String?>()
            // Video actions need no rqt_id; only a null card skips the request.
            params["content_type"] = "video"
            params["content_id"] = videoCard.vid
            // If author or siteId is null, author_id is left out: the form body takes no null value.
            videoCard.author?.siteId?.let { params["author_id"] = it.toString() }

            HttpAgent.post(Urls.TC_POSE_RECOMMEND_USER_ACTION, params, object : ResponseHandler() {})
        }
    }

    private fun feedContentBtnEvent(contentId: String, currentPage: String, enterFrom: String, clickPosition: String) {
        val params = JSONObject()
        try {
            params.put("content_id", contentId)
            params.put("current_page", currentPage)
            params.put("enter_from", enterFrom)
            // Every key is always put, even when its value is an empty string, so this event
            // always has the same four keys.
            params.put("feed_click_position", clickPosition)
        } catch (e: JSONException) {

        }
        logV3("feed_content_btn_click", params)
    }
}
