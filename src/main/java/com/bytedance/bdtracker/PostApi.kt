/*
 * Stateless facade that turns post, comment, favorite and wallpaper actions into HTTP calls on
 * HttpAgent. Most methods fill a Urls template with String.format, optionally build a parameter
 * map, and pass the caller's handler straight through, so results and errors reach the caller only
 * through that handler. The two favorite-toggle methods instead wrap PostFavoriteApi and reduce
 * its outcome to a (success, model) callback, except that an expired login is handled here by
 * logging out and opening the login screen.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.kedian.wei.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.entity.BlogDetailResult
import com.ss.android.evvidex.common.model.entity.TagBlogListResult
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.detail.model.CommentListResultModel
import com.ss.android.evvidex.detail.model.DetailTagListResult
import com.ss.android.evvidex.detail.model.PostCommentLikeResultModel
import com.ss.android.evvidex.detail.model.PostCommentResultModel
import com.ss.android.evvidex.detail.model.PostFavoriteResultModel
import com.ss.android.evvidex.detail.model.SubCommentResultModel
import com.ss.android.evvidex.wallpaper.model.WallpaperLimitModel
import platform.http.HttpAgent
import platform.http.responsehandler.FileResponseHandler
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import java.util.Locale

object PostApi {

    @JvmStatic
    fun getPostDetail(postId: String, handler: JsonResponseHandler<BlogDetailResult>) {
        // The post id fills the template's placeholder. A null parameter map means the request
        // carries no query parameters.
        val url = String.format(Urls.TC_USER_GET_POST, postId)
        HttpAgent.get(url, null, handler)
    }

    @JvmStatic
    fun getPostTagList(postId: String, handler: JsonResponseHandler<DetailTagListResult>) {
        val url = String.format(Urls.TC_DETAIL_TAG_LIST, postId)
        HttpAgent.get(url, null, handler)
    }

    @JvmStatic
    fun getCommentList(pager: Pager, postId: String, sortBy : Int, handler: JsonResponseHandler<CommentListResultModel>) {
        // Formats with Locale.ENGLISH, so the URL does not depend on the device's locale.
        val url = String.format(Locale.ENGLISH, Urls.V2_POSTS_COMMENTS, postId)

        val params = ArrayMap<String, String>()
        // The pager adds its own paging keys first. sort_by is added after them, so it would
        // replace a pager key of the same name.
        pager.addToMap(params)
        params["sort_by"] = sortBy.toString()
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun postComment(postId: String, content: String, replayToNoteId: String, parentNoteId: String, replyId: String, rqtId: String, handler: JsonResponseHandler<PostCommentResultModel>) {
        // The same comments URL that getCommentList reads from receives the POST here.
        val url = String.format(Urls.V2_POSTS_COMMENTS, postId)

        val params = ArrayMap<String, String>()
        params["content"] = content
        params["parent_note_id"] = parentNoteId
        params["reply_to_note_id"] = replayToNoteId
        // An empty string means "no value". replyto[0] and rqt_id are left out entirely, while
        // parent_note_id and reply_to_note_id are always sent, even when empty.
        if (replyId != "") {
            params["replyto[0]"] = replyId
        }
        if (rqtId != "") {
            params["rqt_id"] = rqtId
        }
        HttpAgent.post(url, params, handler)
    }

    @JvmStatic
    fun getUserTopPosts(authorId: String, postId: String, handler: JsonResponseHandler<TagBlogListResult>) {
        val url = String.format(Urls.TC_USER_TOP_POSTS, authorId)
        // The author id goes in the path, and the current post id is sent as the skip_post query
        // parameter.
        HttpAgent.get(url, hashMapOf("skip_post" to postId), handler)
    }

    @JvmStatic
    fun deleteComment(noteId: String, handler: SimpleJsonResponseHandler) {
        val url = String.format(Urls.TC_USER_DELETE_COMMENTS, noteId)
        // An empty map is sent rather than null, so the request has no parameters.
        HttpAgent.delete(url, ArrayMap(), handler)
    }

    @JvmStatic
    fun toggleFavoriteInFragment(postId: String, isFavor: Boolean, callback: (Boolean, PostFavoriteResultModel?) -> Unit,
                                 fragment: BaseFragment, pageName: String) {
        // The fragment is passed both as itself and as its activity, which may be null. The
        // caller's callback gets (true, model) on success and (false, null) on any failure other
        // than errNo 1.
        PostFavoriteApi.setFavorite(fragment, fragment.activity, isFavor, postId, success = {
            callback(true, it)
        }, failed = {
            // errNo 1: the login has expired, so send the user to log in again
            if (it is ErrNoFailedResult && it.errNo == 1) {
                // On the errNo 1 path the callback is never invoked, so a caller waiting for it to
                // reset UI state will not hear back.
                AppUtil.clearAllAccount()
                IntentUtils.startLoginStartActivity(fragment.activity, pageName)
                // The activity is null-checked here because a detached fragment has none. In that
                // case the transition is skipped.
                fragment.activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            } else {
                callback(false, null)
            }
        })
    }

    @JvmStatic
    fun toggleFavoriteInActivity(postId: String, isFavor: Boolean, callback: (Boolean, PostFavoriteResultModel?) -> Unit,
                                 activity: BaseActivity, pageName: String, pageRefer: String) {
        // Same flow as toggleFavoriteInFragment, but the activity is non-null. The login call also
        // passes pageRefer.
        PostFavoriteApi.setFavorite(activity, activity, isFavor, postId, success = {
            callback(true, it)
        }, failed = {
            // errNo 1: the login has expired, so send the user to log in again
            if (it is ErrNoFailedResult && it.errNo == 1) {
                AppUtil.clearAllAccount()
                IntentUtils.startLoginStartActivity(activity, pageName, pageRefer, null)
                activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            } else {
                callback(false, null)
            }
        })
    }

    @JvmStatic
    fun likeComment(noteId: String, handler: JsonResponseHandler<PostCommentLikeResultModel>) {
        val url = String.format(Urls.COMMENTS_X_LIKS_SELF, noteId)
        // Liking and unliking share one URL. A PUT adds the like, and the DELETE in unlikeComment
        // removes it.
        HttpAgent.put(url, ArrayMap(), handler)
    }

    @JvmStatic
    fun unlikeComment(noteId: String, handler: JsonResponseHandler<PostCommentLikeResultModel>) {
        val url = String.format(Urls.COMMENTS_X_LIKS_SELF, noteId)
        HttpAgent.delete(url, ArrayMap(), handler)
    }

    @JvmStatic
    fun getSubComments(pager: Pager, parentNoteId: String, handler: JsonResponseHandler<SubCommentResultModel>) {
        val url = String.format(Urls.COMMENTS_X_SUBLIST, parentNoteId)

        val params = ArrayMap<String, String>()
        pager.addToMap(params)
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getWallpaperLimit(postId: String, imageId: String, handler: JsonResponseHandler<WallpaperLimitModel>) {
        // The template takes two placeholders, filled in order with the post id and the image id.
        val url = String.format(Urls.POSTS_IMAGES_WALLPAPER, postId, imageId)
        HttpAgent.get(url, null, handler)
    }

    @JvmStatic
    fun requestWallpaper(userId: String, handler: SimpleJsonResponseHandler) {
        val url = String.format(Urls.USERS_WALLPAPER_REQUEST, userId)
        // The user id goes in the path, and the POST has an empty body map.
        HttpAgent.post(url, ArrayMap(), handler)
    }

    fun downloadFile(imageUrl: String, handler: FileResponseHandler) {
        HttpAgent.get(imageUrl, ArrayMap(), handler)
    }
}
