package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.FindTagCollectionResultModel
import com.ss.android.evvidex.common.model.entity.TagBlogListResult
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.topic.model.EmptyResult
import com.ss.android.evvidex.topic.model.EquipmentInfoModel
import com.ss.android.evvidex.topic.model.ShareTagToken
import com.ss.android.evvidex.topic.model.ShareTokenQueryInfo
import com.ss.android.evvidex.topic.model.TagInfoModel
import com.ss.android.evvidex.topic.model.TopicCollectionListResultModel
import com.ss.android.evvidex.topic.model.TopicListResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler

object TagApi {

    /**
     * Page size is 15. Because "count" is set after pager.addToMap, it overrides any count the
     * pager added. top_topic_id is sent only when topicId > 0, so 0 or a negative value means
     * none.
     */
    @JvmStatic
    fun fetchTagTopics(listType: String,
                       topicId: Int,
                       tagType: String,
                       pager: Pager,
                       handler: JsonResponseHandler<TopicListResultModel>) {
        val url = Urls.TC_TAG_LIST
        val param = ArrayMap<String, String>()
        param["type"] = listType
        param["category"] = tagType
        pager.addToMap(param)
        param["count"] = "15"
        if (topicId > 0) {
            param["top_topic_id"] = topicId.toString()
        }

        HttpAgent.get(url, param, handler)
    }

    @JvmStatic
    fun fetchTagExcellentBlogs(tagId: String,
                               pager: Pager,
                               handler: JsonResponseHandler<TagBlogListResult>) {
        // tagId is formatted into the URL template, not sent as a parameter.
        val url = String.format(Urls.TC_TAG_EXCELLENT_LIST, tagId)
        val param = ArrayMap<String, String>()
        pager.addToMap(param)
        param["count"] = "15"

        HttpAgent.get(url, param, handler)
    }

    @JvmStatic
    fun requestTagApply(tagId: Int,
                        follow: Boolean,
                        handler: JsonResponseHandler<EmptyResult>,
                        applyReason: String? = null) {
        val url = String.format(Urls.TC_TAG_POST_TAG, tagId)
        val param = ArrayMap<String, String?>()

        if (!applyReason.isNullOrEmpty()) {
            param["apply_reason"] = applyReason
        }

        if (follow) {
            HttpAgent.put(url, param, handler)
        } else {
            HttpAgent.delete(url, param, handler)
        }
    }

    @JvmStatic
    fun fetchTagInfo(tagId: String,
                     handler: JsonResponseHandler<TagInfoModel>) {
        val url = String.format(Urls.TC_TAG_INFO, tagId)
        val param = ArrayMap<String, String?>()
        HttpAgent.get(url, param, handler)
    }

    @JvmStatic
    fun fetchEquipmentInfo(tagId: String,
                           handler: JsonResponseHandler<EquipmentInfoModel>) {
        val url = String.format(Urls.TC_EQUIPMENT_INFO, tagId)
        val param = ArrayMap<String, String?>()
        HttpAgent.get(url, param, handler)
    }

    @JvmStatic
    fun fetchTagShareToken(tagId: String,
                           handler: JsonResponseHandler<ShareTagToken>) {
        val url = String.format(Urls.TC_TAG_SHARE_EMOJI, tagId)
        // The token request carries no parameters, so null is passed.
        HttpAgent.get(url, null, handler)
    }

    fun queryTagShare(token: String, handler: JsonResponseHandler<ShareTokenQueryInfo>) {
        val postParams = HashMap<String, String>()
        postParams["share_text"] = token
        HttpAgent.post(Urls.TC_QUERY_TAG_SHARE, postParams, handler)
    }

    @JvmStatic
    fun pinPostToTag(tagId: String, postId: String, responseHandler: JsonResponseHandler<EmptyResult>) {
        val postParams = HashMap<String, String>()
        postParams["tag_id"] = tagId
        postParams["post_id"] = postId
        HttpAgent.post(Urls.TC_TOP_POST_TO_CIRCLE, postParams, responseHandler)
    }

    @JvmStatic
    fun unpinPostFromTag(tagId: String, postId: String, responseHandler: JsonResponseHandler<EmptyResult>) {
        val postParams = HashMap<String, String>()
        postParams["tag_id"] = tagId
        postParams["post_id"] = postId
        HttpAgent.post(Urls.TC_CANCEL_TOP_TO_CIRCLE, postParams, responseHandler)
    }

    /**
     * Starring POSTs tag_id and post_id as the body. Unstarring sends DELETE to the same URL,
     * passing null as the second argument and the ids as the third.
     */
    @JvmStatic
    fun setTagPostStarred(tagId: String, postId: String, isStarred: Boolean, responseHandler: JsonResponseHandler<EmptyResult>) {
        if (isStarred) {
            val postParams = HashMap<String, String>()
            postParams["tag_id"] = tagId
            postParams["post_id"] = postId
            HttpAgent.post(Urls.TC_STAR_POST_TO_CIRCLE, postParams, responseHandler)
        } else {
            val queryParams = hashMapOf<String, String>()
            queryParams["tag_id"] = tagId
            queryParams["post_id"] = postId
            HttpAgent.delete(Urls.TC_STAR_POST_TO_CIRCLE, null, queryParams, responseHandler)
        }
    }

    @JvmStatic
    fun fetchRecommendTagCollections(handler: JsonResponseHandler<FindTagCollectionResultModel>) {
        HttpAgent.get(Urls.TC_RECOMMEND_TOPICS, null, handler)
    }

    @JvmStatic
    fun fetchTopicCollections(tagCollectionType: String,
                              pager: Pager,
                              handler: JsonResponseHandler<TopicCollectionListResultModel>) {
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["count"] = "10"
        params["type"] = tagCollectionType

        HttpAgent.get(Urls.TC_TOPIC_LIST, params, handler)
    }
}
