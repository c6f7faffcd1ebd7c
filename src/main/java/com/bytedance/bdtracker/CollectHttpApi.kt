/*
 * Builds request URLs and form parameters for collect actions and passes them to HttpAgent with
 * the caller's handler, which receives the outcome. Listing is paged through Pager with a fixed
 * page size. Collecting a post and collecting a video use separate endpoints. Deleting one item or
 * many goes through a single delete endpoint whose parameter keys encode each item's index and
 * type.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.setting.model.CollectCardModel
import com.ss.android.evvidex.setting.model.MineCollectListResult

import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler

/**
 * 收藏相关 API
 *
 */
object CollectHttpApi {

    @JvmStatic
    fun fetchCollectList(userId: String, pager: Pager, handler: JsonResponseHandler<MineCollectListResult>) {
        // Urls.TC_GET_COLLECT_LIST is a format string that takes the user id as its argument.
        val url = String.format(Urls.TC_GET_COLLECT_LIST, userId)
        val params = ArrayMap<String, String>()
        pager.addToMap(params)
        // This is set after pager.addToMap, so it overrides any count the pager put in the map.
        params["count"] = "24"
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun collectPost(postId: String, handler: SimpleJsonResponseHandler) {
        // The first format argument is always "0" and the second is the post id.
        val url = String.format(Urls.TC_POST_COLLECT_POST, "0", postId)
        HttpAgent.post(url, ArrayMap<String, String>(), handler)
    }

    @JvmStatic
    fun collectVideo(vid: String, handler: SimpleJsonResponseHandler) {
        val url = Urls.TC_POST_VIDEO_COLLECT
        val params = ArrayMap<String, String>()
        params["video_id"] = vid
        params["oper"] = "1"
        HttpAgent.post(url, params, handler)
    }

    /**
     * Keys are indexed by list position; for example, a post at index 2 yields key ids[2][post],
     * built from its type field and mapped to its post_id. Models that are neither post nor video
     * are skipped, which leaves a gap in the indexes.
     */
    @JvmStatic
    fun deleteCollects(list: ArrayList<CollectCardModel>, handler: SimpleJsonResponseHandler) {
        val params = ArrayMap<String, String?>()
        for (i in list.indices) {
            val cardModel = list[i]
            if (cardModel.isPost) {
                val key = "ids[" + i + "][" + cardModel.type + "]"
                val postCard: PostCard? = cardModel.postCard
                // A null postCard puts a null value under the key, because the map is declared
                // with nullable values.
                val value = postCard?.post_id
                params[key] = value
            } else if (cardModel.isVideo) {
                val key = "ids[" + i + "][" + cardModel.type + "]"
                val videoCard: VideoCard? = cardModel.videoCard
                val value = videoCard?.vid
                params[key] = value
            }
        }
        val url = Urls.TC_POST_COLLECT_DELETE
        HttpAgent.post(url, params, handler)
    }

    /**
     * When postId is null nothing is sent and the handler is never called. Otherwise it sends the
     * single key ids[0][post], the same form deleteCollects uses.
     */
    @JvmStatic
    fun deletePostCollect(postId: String?, handler: SimpleJsonResponseHandler) {
        postId?.let {
            val key = "ids[" + 0 + "][" + "post" + "]"
            val params = ArrayMap<String, String>()
            params[key] = it
            val url = Urls.TC_POST_COLLECT_DELETE
            HttpAgent.post(url, params, handler)
        }
    }

    /**
     * When videoId is null nothing is sent and the handler is never called. Otherwise it sends the
     * single key ids[0][video].
     */
    @JvmStatic
    fun deleteVideoCollect(videoId: String?, handler: SimpleJsonResponseHandler) {
        videoId?.let {
            val key = "ids[" + 0 + "][" + "video" + "]"
            val params = ArrayMap<String, String>()
            params[key] = it
            val url = Urls.TC_POST_COLLECT_DELETE
            HttpAgent.post(url, params, handler)
        }
    }
}
