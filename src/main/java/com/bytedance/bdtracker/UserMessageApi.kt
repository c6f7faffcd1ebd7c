/*
 * Builds GET and PATCH requests for the user's comment messages, news events and totals,
 * favorites, notification list and notification settings, each filling a parameter map and handing
 * it with the caller's handler to HttpAgent. Paging comes either from a Pager or from a page
 * number. Two abstract handler subclasses post-process successful comment-message and favorite
 * results, calling fromType on each non-null FeedCard before returning the result.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.ss.android.evvidex.comment.model.CommentMsgListResultModel
import com.ss.android.evvidex.common.entity.NotifyListResponseEntity
import com.ss.android.evvidex.common.entity.NotifyResultEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.fromType
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.dynamic.model.FavoriteResultModel
import com.ss.android.evvidex.dynamic.model.NewsEventsResultModel
import com.ss.android.evvidex.dynamic.model.NewsTotalResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult
import platform.http.result.ProcessResult
import platform.http.result.SucceedResult

object UserMessageApi {

    @JvmStatic
    fun getCommentMessages(
        pager: Pager, beforeId: String, handler: CommentMsgResultHandler<CommentMsgListResultModel>
    ) {
        val url = Urls.TC_V3_USER_GET_USERS_COMMENTS
        val params = HashMap<String, String>()
        // If the pager wrote a count key, the fixed count set next replaces it.
        pager.addToMap(params)
        params["count"] = "10"
        // An empty beforeId omits before_id entirely instead of sending an empty value.
        if (!TextUtils.isEmpty(beforeId)) {
            params["before_id"] = beforeId!!
        }
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getNewsEvents(
        page: Int, handler: JsonResponseHandler<NewsEventsResultModel>
    ) {
        val url = Urls.USERS_NEWS_EVENT
        val params: MutableMap<String, String> =
            ArrayMap()
        // Unlike the comment and favorite calls, paging here is a bare page number with no count.
        params["page"] = page.toString()
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getNewsTotal(handler: JsonResponseHandler<NewsTotalResultModel>) {
        val url = Urls.USERS_NEWS_TOTAL
        val params: MutableMap<String, String> =
            ArrayMap()
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getFavorites(
        pager: Pager, handler: FavoriteResultHandler<FavoriteResultModel>
    ) {
        val url = Urls.TC_USER_GET_USERS_NEWS
        val params: MutableMap<String, String> =
            ArrayMap()
        // No count is set here; paging keys come only from the pager.
        pager.addToMap(params)
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getNotifyList(page: Int, beforeTimestamp: String, handler: JsonResponseHandler<NotifyListResponseEntity>) {
        val url: String = Urls.TC_USER_GET_NOTIFY_LIST
        val params: MutableMap<String, String> = ArrayMap()
        // before_timestamp is sent even when empty, unlike before_id in getCommentMessages.
        params["before_timestamp"] = beforeTimestamp
        params["count"] = 10.toString()
        params["page"] = page.toString()
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun updateNotifySetting(
        type: String, sign: Boolean, handler: JsonResponseHandler<NotifyResultEntity>
    ) {
        val url: String = Urls.TC_USER_NOTIFY_SETTING
        val params: MutableMap<String, String> = ArrayMap()
        params["type"] = type
        // The boolean travels as "1" or "0", e.g. sign=true gives sign=1.
        params["sign"] = (if (sign) 1 else 0).toString()
        // Same URL as getNotifySetting; PATCH updates where GET reads.
        HttpAgent.patch(url, params, handler)
    }

    @JvmStatic
    fun getNotifySetting(handler: JsonResponseHandler<NotifyResultEntity>) {
        val url: String = Urls.TC_USER_NOTIFY_SETTING
        val params: MutableMap<String, String> = ArrayMap()
        HttpAgent.get(url, params, handler)
    }

    /**
     * Any result that is not a SucceedResult holding a CommentMsgListResultModel is returned
     * unchanged.
     */
    abstract class CommentMsgResultHandler<T> : JsonResponseHandler<T>() {
        override fun handleProcessResult(processResult: ProcessResult): IResult {
            // The base class produces the result first; only its data is examined afterwards.
            val result = super.handleProcessResult(processResult)
            if (result is SucceedResult) {
                val data = result.data
                if (data is CommentMsgListResultModel) {
                    val commentList = data.commentList
                    // The isNotEmpty check skips an empty list; items whose feedCard is null are
                    // left as they are.
                    if (commentList.isNotEmpty()) {
                        for (item in data.commentList) {
                            val feedCard: FeedCard? = item.feedCard
                            if (feedCard != null) {
                                // fromType is called only for its effect on the card; its return
                                // value is discarded.
                                feedCard.fromType()
                            }
                        }
                    }
                }
            }
            return result
        }
    }

    /**
     * Same post-processing as CommentMsgResultHandler, applied to FavoriteResultModel.favoriteList
     * for getFavorites.
     */
    abstract class FavoriteResultHandler<T> : JsonResponseHandler<T>() {
        override fun handleProcessResult(processResult: ProcessResult): IResult {
            val result = super.handleProcessResult(processResult)
            if (result is SucceedResult) {
                val data = result.data
                if (data is FavoriteResultModel) {
                    val favoriteList = data.favoriteList
                    if (favoriteList.isNotEmpty()) {
                        for (favoriteModel in data.favoriteList) {
                            val feedCard: FeedCard? = favoriteModel.feedCard
                            if (feedCard != null) {
                                feedCard.fromType()
                            }
                        }
                    }
                }
            }
            // The result is returned as the base class produced it, with no replacement object.
            return result
        }
    }
}
