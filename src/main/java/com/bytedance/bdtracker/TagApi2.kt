package com.bytedance.bdtracker

import com.ss.android.evvidex.common.entity.TagHotAuthorEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.entity.CircleFeedListResult
import com.ss.android.evvidex.common.model.entity.TagBlogListResult
import com.ss.android.evvidex.common.net.Pager
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import java.net.URLEncoder

/**
 * Each call is a fire-and-forget GET; results come back only through the supplied handler.
 */
object TagApi2 {
    @JvmStatic
    fun getTagHotAuthors(page: Int, tagId: String?, tagName: String?, handler: JsonResponseHandler<TagHotAuthorEntity>) {
        // Any exception while building or sending the request is swallowed, and the handler is
        // never called.
        try {
            val params = HashMap<String, String>()
            params["page"] = page.toString() //页码
            val count = 10
            params["count"] = count.toString() //每页条数
            // tagId wins over tagName when both are set. If both are null or empty, no request is
            // sent and the handler never hears back.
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
        // With neither a name nor an id there is nothing to query, so the handler is never called.
        if (tagName.isNullOrEmpty() && tagId.isNullOrEmpty()){
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["order"] = "weekly"
        // The name is URL-encoded because it is placed into the path; the id goes in unencoded.
        // tag_type tells the server which form the path segment holds.
        val url: String = if (tagId.isNullOrEmpty()) {
            params["tag_type"] = "name"
            String.format(Urls.TC_TAG_GET_POSTS, URLEncoder.encode(tagName, "UTF-8"))
        } else {
            params["tag_type"] = "id"
            String.format(Urls.TC_TAG_GET_POSTS, tagId)
        }
        // top_post_id is sent only when it has a value.
        if (!topPostId.isNullOrEmpty()) {
            params["top_post_id"] = topPostId
        }
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getWeeklyTagRecommendPosts(pager: Pager, tagName: String?, tagId: String?, topPostId:String?, handler: FeedListResponseHandler<CircleFeedListResult>){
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
        // equipId is encoded because it becomes part of the path.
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
        // The page size is fixed at 10 and cannot be set by callers.
        val count = 10
        params["count"] = count.toString() //每页条数
        val url = String.format(Urls.TC_EQUIP_AUTHOR, URLEncoder.encode(equipId, "UTF-8"))
        HttpAgent.get(url, params, handler)
    }

}
