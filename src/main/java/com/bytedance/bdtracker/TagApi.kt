/*
 * Builds request parameters and URL paths for tag, topic and equipment endpoints, then passes each
 * request to HttpAgent together with the caller's handler, which receives the parsed result. Paged
 * methods let the supplied Pager add its fields first and then set fields such as count or order,
 * so those fixed values replace any same-named entry the pager wrote. Ids are put into Urls
 * templates with String.format, and tag names and equipment ids are first URL-encoded as UTF-8.
 * The object holds no state, so its methods can be called in any order.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.entity.TagHotAuthorEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.FindTagCollectionResultModel
import com.ss.android.evvidex.common.model.entity.CircleFeedListResult
import com.ss.android.evvidex.common.model.entity.TagBlogListResult
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.topic.model.EmptyResult
import com.ss.android.evvidex.topic.model.EquipmentInfoModel
import com.ss.android.evvidex.topic.model.ShareTagToken
import com.ss.android.evvidex.topic.model.ShareTokenQueryInfo
import com.ss.android.evvidex.topic.model.TagInfoModel
import com.ss.android.evvidex.topic.model.TopicCollectionListResultModel
import com.ss.android.evvidex.topic.model.TopicListResultModel
import java.net.URLEncoder
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler

object TagApi {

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
        // count is written after pager.addToMap, so it replaces any count the pager put in, and
        // each page asks for 15 items.
        param["count"] = "15"
        // A topicId of 0 or below sends no top_topic_id at all.
        if (topicId > 0) {
            param["top_topic_id"] = topicId.toString()
        }

        HttpAgent.get(url, param, handler)
    }

    @JvmStatic
    fun fetchTagExcellentBlogs(tagId: String,
                               pager: Pager,
                               handler: JsonResponseHandler<TagBlogListResult>) {
        // tagId goes into the path without encoding. The page size is set to 15 after the pager's
        // fields, so it wins over them.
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
        // The tag id travels only in the URL path, and the parameter map stays empty.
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

    /**
     * This sends the same two body fields as pinPostToTag, and only the endpoint differs.
     */
    @JvmStatic
    fun unpinPostFromTag(tagId: String, postId: String, responseHandler: JsonResponseHandler<EmptyResult>) {
        val postParams = HashMap<String, String>()
        postParams["tag_id"] = tagId
        postParams["post_id"] = postId
        HttpAgent.post(Urls.TC_CANCEL_TOP_TO_CIRCLE, postParams, responseHandler)
    }

    /**
     * Starring and unstarring use one endpoint and differ by verb. true POSTs tag_id and post_id
     * as body fields. false sends DELETE with null as the params argument, and the ids go in the
     * map named queryParams, passed as the fourth argument.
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
        // count and type are set after pager.addToMap, so they replace same-named pager fields.
        params["count"] = "10"
        params["type"] = tagCollectionType

        HttpAgent.get(Urls.TC_TOPIC_LIST, params, handler)
    }

    // Each call below is a fire-and-forget GET; results come back only through the supplied
    // handler.
    @JvmStatic
    fun getTagHotAuthors(page: Int, tagId: String?, tagName: String?, handler: JsonResponseHandler<TagHotAuthorEntity>) {
        // tagId takes precedence over tagName: tagId "7" with tagName "x" sends tag_id=7 only.
        // When both are null or empty, no request is made and the handler is never called. An
        // exception thrown while building or sending the request is caught and dropped, and it has
        // the same effect.
        try {
            val params = HashMap<String, String>()
            params["page"] = page.toString() //页码
            val count = 10
            params["count"] = count.toString() //每页条数
            if (!tagId.isNullOrEmpty()){
                params["tag_id"] = tagId // 根据tagid查看话题热门作者
                HttpAgent.get(Urls.TC_TAG_POST_HOT_AUTHOR, params, handler)
            }else if (!tagName.isNullOrEmpty()){
                params["tag_name"] = tagName // 根据标签查看话题热门作者
                HttpAgent.get(Urls.TC_TAG_POST_HOT_AUTHOR, params, handler)
            }
        }catch (e: Exception){
        }
    }

    @JvmStatic
    fun getWeeklyTagPosts(pager: Pager, tagName: String?, tagId: String?, topPostId:String?, handler: JsonResponseHandler<TagBlogListResult>){
        // At least one of tagName or tagId must be non-empty. Otherwise the method returns with no
        // request and no callback.
        if (tagName.isNullOrEmpty() && tagId.isNullOrEmpty()){
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["order"] = "weekly"
        // tagId wins when both are given. The name branch runs only when tagId is empty, so the
        // guard above ensures tagName is non-empty before URLEncoder sees it. For example, the
        // name "a b" becomes the path segment "a+b" with tag_type=name, while a tagId is used
        // unencoded with tag_type=id.
        val url: String = if (tagId.isNullOrEmpty()) {
            params["tag_type"] = "name"
            String.format(Urls.TC_TAG_GET_POSTS, URLEncoder.encode(tagName, "UTF-8"))
        } else {
            params["tag_type"] = "id"
            String.format(Urls.TC_TAG_GET_POSTS, tagId)
        }
        // top_post_id is sent only when it is non-empty.
        if (!topPostId.isNullOrEmpty()) {
            params["top_post_id"] = topPostId
        }
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getWeeklyTagRecommendPosts(pager: Pager, tagName: String?, tagId: String?, topPostId:String?, handler: FeedListResponseHandler<CircleFeedListResult>){
        // This follows the same name-or-id rules as getWeeklyTagPosts, but it fills the
        // recommend-posts template and reports to a FeedListResponseHandler.
        if (tagName.isNullOrEmpty() && tagId.isNullOrEmpty()){
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["order"] = "weekly"
        val url: String = if (tagId.isNullOrEmpty()) {
            params["tag_type"] = "name"
            String.format(Urls.TC_TAG_RECOMMEND_POSTS, URLEncoder.encode(tagName, "UTF-8"))
        } else {
            params["tag_type"] = "id"
            String.format(Urls.TC_TAG_RECOMMEND_POSTS, tagId)
        }
        if (!topPostId.isNullOrEmpty()) {
            params["top_post_id"] = topPostId
        }
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getNewTagPosts(pager: Pager, tagName: String?, tagId: String?, topPostId:String?, handler: JsonResponseHandler<TagBlogListResult>){
        if (tagName.isNullOrEmpty() && tagId.isNullOrEmpty()){
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        // This uses order=new, with the same name-or-id selection and encoding as
        // getWeeklyTagPosts.
        params["order"] = "new"
        val url: String = if (tagId.isNullOrEmpty()) {
            params["tag_type"] = "name"
            String.format(Urls.TC_TAG_GET_POSTS, URLEncoder.encode(tagName, "UTF-8"))
        } else {
            params["tag_type"] = "id"
            String.format(Urls.TC_TAG_GET_POSTS, tagId)
        }
        HttpAgent.get(url, params, handler)
    }

    /**
     * 获取装备数据
     */
    @JvmStatic
    fun getEquipPosts(pager: Pager, equipId: String, orderName:String, handler: JsonResponseHandler<TagBlogListResult>){
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["order"] = orderName
        // orderName is passed through unchanged as order. Unlike tag ids, equipId is URL-encoded
        // before it fills the template.
        val url = String.format(Urls.TC_EQUIP_POST, URLEncoder.encode(equipId, "UTF-8"))
        HttpAgent.get(url, params, handler)
    }

    /**
     * 获取装备Feed数据
     */
    @JvmStatic
    fun getEquipFeedPosts(pager: Pager, equipId: String, orderName:String, handler: FeedListResponseHandler<CircleFeedListResult>){
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["order"] = orderName
        // This is the feed variant of getEquipPosts, with the same encoding and order handling.
        val url = String.format(Urls.TC_EQUIP_FEED_POST, URLEncoder.encode(equipId, "UTF-8"))
        HttpAgent.get(url, params, handler)
    }

    /**
     * 获取装备关注的作者
     */
    @JvmStatic
    fun getEquipAuthors(page: Int, equipId: String, handler: JsonResponseHandler<TagHotAuthorEntity>){
        val params = HashMap<String, String>()
        params["page"] = page.toString() //页码
        val count = 10
        params["count"] = count.toString() //每页条数
        // equipId is encoded as in the other equipment calls. Unlike getTagHotAuthors, this method
        // catches no exceptions.
        val url = String.format(Urls.TC_EQUIP_AUTHOR, URLEncoder.encode(equipId, "UTF-8"))
        HttpAgent.get(url, params, handler)
    }
}
