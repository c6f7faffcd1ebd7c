/*
 * Builds and sends the HTTP requests behind a video feature: feed and recommendation paging,
 * comments and their likes, video likes, play reports, tab and category lookups, and publishing or
 * deleting videos. Each method fills a string-keyed parameter map, formats an id into a `Urls`
 * template where needed, and passes both to `HttpAgent` with a caller-supplied or locally built
 * response handler. The object has no fields, so calls share no state and need no set order. Video
 * likes go from either `setVideoLike` overload through `requestVideoLike`, whose handler is tied
 * to the given page lifecycle and sends every outcome back to the caller's lambdas.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.google.gson.JsonParseException
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.VideoUpItem
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.detail.model.CommentListResultModel
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import com.ss.android.evvidex.detail.model.PostCommentResultModel
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel
import com.ss.android.evvidex.detail.model.SubCommentResultModel
import com.ss.android.evvidex.detail.model.VideoDetailResultModel
import com.ss.android.evvidex.detail.model.VideoMediaInfo
import com.ss.android.evvidex.main.model.VideoTabResultModel
import com.ss.android.evvidex.main.model.VideoUploadAuthModel
import com.ss.android.evvidex.publish.model.VideoCategoryResultModel
import com.ss.android.evvidex.publish.model.VideoUploadResultModel
import com.ss.ttuploader.TTVideoInfo
import com.kedian.wei.R
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.AbstractJsonResponseHandler
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import java.util.Locale
import kotlin.jvm.JvmStatic

object VideoApi {
    @JvmStatic
    fun fetchVideoList(pager: Pager, isLoadMore: Boolean, videoId: String?, url: String, handler: AbstractJsonResponseHandler) {
        // Always requests the fixed video-list endpoint; only the paging parameters vary. A
        // load-more call sends the caller's pager position, while a refresh sends the parameters
        // of `Pager.newPager` instead.
        val params = HashMap<String, String>()
        if (isLoadMore) {
            pager.addToMap(params)
        } else {
            Pager.newPager.addToMap(params)
        }
        HttpAgent.get(Urls.TC_GET_VIDEO_VIDEO_LIST, params, handler)
    }

    @JvmStatic
    fun fetchVideoListByUrl(pager: Pager, isLoadMore: Boolean, videoId: String?, url: String, handler: AbstractJsonResponseHandler) {
        val params = HashMap<String, String>()
        // Paging works as in `fetchVideoList`, but this also sends a `type` of `loadmore` or
        // `refresh` so the server can tell the two cases apart.
        if (isLoadMore) {
            pager.addToMap(params)
            params["type"] = "loadmore"
        } else {
            Pager.newPager.addToMap(params)
            params["type"] = "refresh"
        }
        // `video_id` is sent on both refresh and load more, but only when it is non-null and
        // non-empty. For example, `null` or `""` leaves the key out entirely.
        if (!videoId.isNullOrEmpty()) params["video_id"] = videoId

        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun fetchRecommendList(
        pager: Pager,
        isLoadMore: Boolean,
        videoId: String?,
        handler: AbstractJsonResponseHandler
    ) {
        val url = Urls.TC_GET_VIDEO_RECOMMEND_LIST
        val params = HashMap<String, String>()
        if (isLoadMore) {
            params["type"] = "loadmore"
            pager.addToMap(params)
            // Unlike `fetchVideoListByUrl`, `video_id` is attached only on load more, and only
            // when it is non-empty. A refresh never carries it.
            videoId?.takeIf {
                it.isNotEmpty()
            }?.let { id -> params["video_id"] = id }
        } else {
            params["type"] = "refresh"
            Pager.newPager.addToMap(params)
        }
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun fetchRecommendVideo(videoId: String, handler: JsonResponseHandler<VideoDetailResultModel>) {
        // Only the video id in the URL path picks the recommendation; the parameter map is sent
        // empty.
        val url = String.format(Urls.TC_GET_VIDEO_RECOMMEND_VIDEO, videoId)
        val params = HashMap<String, String>()
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun fetchCommentList(
        pager: Pager,
        videoId: String,
        sortBy: Int,
        handler: JsonResponseHandler<CommentListResultModel>
    ) {
        // The video id goes into the URL path, while paging and `sort_by` go in the query.
        // `sortBy` is sent as its decimal string, so `2` becomes `"2"`.
        val url = String.format(Locale.ENGLISH, Urls.TC_GET_VIDEO_COMMENT_LIST, videoId)
        val params = ArrayMap<String, String>()
        pager.addToMap(params)
        params["sort_by"] = sortBy.toString()
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun fetchSubComments(
        pager: Pager,
        parentNoteId: String,
        handler: JsonResponseHandler<SubCommentResultModel>
    ) {
        // Replies are addressed by the parent comment's id in the path and paged with the caller's
        // pager.
        val url = String.format(Locale.ENGLISH, Urls.TC_GET_VIDEO_SUB_COMMENTS, parentNoteId)
        val params = ArrayMap<String, String>()
        pager.addToMap(params)
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun postComment(
        videoId: String,
        content: String,
        replayToNoteId: String,
        parentNoteId: String,
        replyId: String,
        handler: JsonResponseHandler<PostCommentResultModel>
    ) {
        val url = String.format(Urls.TC_POST_VIDEO_COMMENT_LIST, videoId)
        val params = ArrayMap<String, String>()
        params["content"] = content
        params["parent_note_id"] = parentNoteId
        params["reply_to_note_id"] = replayToNoteId
        // An empty `replyId` sends no `replyto[0]` key at all, so the request carries only content
        // and the two note ids.
        if (replyId != "")
            params["replyto[0]"] = replyId
        HttpAgent.post(url, params, handler)
    }

    @JvmStatic
    fun deleteComment(
        noteId: String,
        parentNoteId: String,
        handler: SimpleJsonResponseHandler
    ) {
        val url = String.format(Urls.TC_DELETE_VIDEO_COMMENTS, noteId)
        val params = ArrayMap<String, String>()
        // `parent_note_id` goes with the delete so the server gets the thread context as well as
        // the note id in the path.
        params["parent_note_id"] = parentNoteId
        HttpAgent.delete(url, params, handler)
    }

    /**
     * 点赞评论
     */
    @JvmStatic
    fun likeComment(
        noteId: String,
        parentNoteId: String,
        handler: JsonResponseHandler<PostCommentLikeResultModel>
    ) {
        // Liking and unliking a comment share one URL. Only the HTTP method differs: PUT here and
        // DELETE in `unlikeComment`.
        val url: String = String.format(Urls.TC_USER_VIDEO_COMMENT_LIKE, noteId)
        val params = ArrayMap<String, String>()
        params["parent_note_id"] = parentNoteId
        HttpAgent.put(url, params, handler)
    }

    /**
     * 取消点赞评论
     */
    @JvmStatic
    fun unlikeComment(
        noteId: String,
        parentNoteId: String,
        handler: JsonResponseHandler<PostCommentLikeResultModel>
    ) {
        val url: String = String.format(Urls.TC_USER_VIDEO_COMMENT_LIKE, noteId)
        val params = ArrayMap<String, String>()
        params["parent_note_id"] = parentNoteId
        HttpAgent.delete(url, params, handler)
    }

    // ----- 点赞 ---------------------------------------------------------------------------------------------
    @JvmStatic
    fun setVideoLike(
        videoId: String,
        isLike: Boolean,
        callback: (Boolean, PostFavoriteResultModel?) -> Unit,
        activity: BaseActivity,
        pageName: String
    ) {
        // On success the callback receives `(true, model)`. A failure with `errNo` 1 clears every
        // stored account and opens the login start screen with a bottom-entry animation, and the
        // callback is not invoked. Any other failure gives `(false, null)`.
        requestVideoLike(activity, isLike, videoId,
            success = {
                callback(true, it)
            },
            failed = {
                if (it is ErrNoFailedResult && it.errNo == 1) {
                    AppUtil.clearAllAccount()
                    IntentUtils.startLoginStartActivity(activity, pageName)
                    activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                } else {
                    callback(false, null)
                }
            })
    }

    @JvmStatic
    fun setVideoLike(
        videoId: String,
        isLike: Boolean,
        callback: (Boolean, PostFavoriteResultModel?) -> Unit,
        fragment: BaseFragment,
        pageName: String
    ) {
        // Fragment variant of the same flow. `fragment.activity` may be null here, so the
        // transition call is skipped when the fragment has no activity.
        requestVideoLike(fragment, isLike, videoId,
            success = {
                callback(true, it)
            },
            failed = {
                if (it is ErrNoFailedResult && it.errNo == 1) {
                    AppUtil.clearAllAccount()
                    IntentUtils.startLoginStartActivity(fragment.activity, pageName)
                    fragment.activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    AppUtils.getTopActivity()
                } else {
                    callback(false, null)
                }
            })
    }

    @JvmStatic
    fun requestVideoLike(
        pageLifecycle: PageLifecycle, isLike: Boolean, videId: String,
        success: (PostFavoriteResultModel?) -> Unit,
        failed: (FailedResult) -> Unit
    ) {
        // The `videId` goes into the URL path, and the request body stays empty.
        val url: String = String.format(Urls.TC_USER_VIDEO_LIKE, videId)
        val params = ArrayMap<String, String>()
        // The handler returns this page's lifecycle from `lifecycle()`. Both generic failures and
        // error-number failures go to the same `failed` lambda, which lets callers inspect `errNo`
        // themselves.
        val handler = object : JsonResponseHandler<PostFavoriteResultModel>() {
            override fun success(t: PostFavoriteResultModel) {
                success.invoke(t)
            }

            override fun lifecycle(): PageLifecycle = pageLifecycle

            override fun failed(failedResult: FailedResult) {
                failed.invoke(failedResult)
            }

            override fun errNoFailed(t: ErrNoFailedResult) {
                failed.invoke(t)
            }
        }
        // The like state picks the HTTP method on one URL: `true` sends PUT to add the like, and
        // `false` sends DELETE to remove it.
        if (isLike) {
            HttpAgent.put(url, params, handler)
        } else {
            HttpAgent.delete(url, params, handler)
        }
    }

    /**
     * 上报视频播放
     */
    @JvmStatic
    fun reportPlayView(videoId: String?, playTime: Int) {
        // Null, empty or whitespace-only ids send nothing.
        if (videoId.isNullOrBlank()) {
            return
        }
        // Short plays are not reported. A `playTime` of 2999 returns here, while 3000 sends the
        // PATCH.
        if (playTime < 3000) {
            return
        }
        val url: String = String.format(Urls.TC_USER_VIDEO_PLAY_VIEW, videoId)
        HttpAgent.patch(url, ArrayMap<String, String>(), object : SimpleJsonResponseHandler() {
            override fun success() {

            }

            // A failed report is marked as handled and triggers no other action, and a successful
            // one does nothing.
            override fun failed(r: FailedResult) {
                r.setIsHandled(true)
            }
        })
    }


    @JvmStatic
    fun fetchNavigateList(handler: JsonResponseHandler<VideoTabResultModel>) {
        // No parameters are sent, so `null` is passed in place of a map.
        HttpAgent.get(Urls.TC_GET_VIDEO_NAVIGATE_LIST, null, handler)
    }

    // ----- 视频发布 ---------------------------------------------------------------------------------------------

    /**
     * 获取视频上传token
     */
    @JvmStatic
    fun fetchUploadAuth(handler: JsonResponseHandler<VideoUploadAuthModel>) {
        HttpAgent.get(Urls.TC_VIDEO_UPLOAD_AUTH, null, handler)
    }

    /**
     * 获取分类
     */
    @JvmStatic
    fun fetchCategories(handler: JsonResponseHandler<VideoCategoryResultModel>) {
        HttpAgent.get(Urls.TC_VIDEO_CATEGORIES, null, handler)
    }

    /**
     * 发布视频
     */
    @JvmStatic
    fun uploadVideo(
        item: VideoUpItem?,
        videoInfo: TTVideoInfo,
        title: String,
        content: String,
        category: List<String>,
        event: List<String>,
        tags: List<String>,
        musicId: String,
        templateId: String,
        imageIdString: String,
        isSelf: Boolean,
        handler: JsonResponseHandler<VideoUploadResultModel>
    ) {
        val params = HashMap<String, String>()
        // The `vid` comes from the upload result in `videoInfo`, not from `item`.
        params["vid"] = videoInfo.mVideoId
        params["title"] = title
        params["content"] = content
        params["music_id"] = musicId
        params["tmpl_id"] = templateId
        params["images"] = imageIdString
        // Booleans are sent as `"1"` or `"0"`.
        params["is_self"] = if (isSelf) "1" else "0"

        // Lists are flattened into indexed keys. For example, a category list of `["x","y"]`
        // becomes `category[0]=x` and `category[1]=y`, and an empty list adds no keys.
        category.forEachIndexed { index, s ->
            params["category[$index]"] = s
        }

        tags.forEachIndexed { index, s ->
            params["tags[$index]"] = s
        }
        if (event.isNotEmpty()) {
            event.forEachIndexed { index, s ->
                params["events[$index]"] = s
            }
        }

        // The cover URL is a fixed prefix followed by the uploader's cover path, and `cover_type`
        // is always `"1"`.
        params["cover_url"] = "https://images.example/large" + videoInfo.mCoverUrl
        params["cover_type"] = "1"

        try {
            // Size and dimension fields come first from the uploader's media-info JSON. If that
            // parses to null, none of the four fields are sent.
            val info: VideoMediaInfo? =
                    JsonUtil.fromJson(videoInfo.mVideoMediaInfo, VideoMediaInfo::class.java)
            if (info != null) {
                params["video_width"] = info.width.toString()
                params["video_height"] = info.height.toString()
                params["duration"] = info.duration.toString()
                params["size"] = info.size.toString()
            }
        } catch (e: JsonParseException) {
            // Fall back to the locally known file info
            LogcatUtils.logException(e)
            // On a JSON parse error the fields come from the local `item` instead. If `item` is
            // also null, the upload is still posted without width, height, duration or size.
            if (item != null) {
                params["video_width"] = item.width.toString()
                params["video_height"] = item.height.toString()
                params["duration"] = item.duration.toString()
                params["size"] = item.fileSize.toString()
            }
        }
        HttpAgent.post(Urls.TC_VIDEO_UPLOAD, params, handler)
    }

    /**
     * 删除视频
     */
    @JvmStatic
    fun deleteVideo(videoId: String, handler: SimpleJsonResponseHandler) {
        // The video id is formatted into the path, and an empty map is sent as the parameters.
        val url = String.format(Urls.TC_DELETE_VIDEO, videoId)
        HttpAgent.delete(url, HashMap(), handler)
    }

    // ----- end -----------------------------------------------------------------------------------------------
}
