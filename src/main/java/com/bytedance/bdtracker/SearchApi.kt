/*
 * Turns search and ranking queries into parameter maps and sends each to HttpAgent.get at a fixed
 * Urls endpoint with the caller's handler. Most methods let the Pager add its entries before the
 * method's own keys, so an own key overwrites a pager entry of the same name. The query-based
 * searches skip the request entirely on a null or empty query, and getTagSuggestions maps a
 * numeric type code to a type string.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.entity.TagsSearchEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.find.model.HotSearchAuthorResponseModel
import com.ss.android.evvidex.find.model.SearchAllResultModel
import com.ss.android.evvidex.find.model.SearchCourseResultModel
import com.ss.android.evvidex.find.model.SearchPostResultModel
import com.ss.android.evvidex.find.model.SearchSiteResultModel
import com.ss.android.evvidex.find.model.SearchTagResultModel
import com.ss.android.evvidex.publish.model.SearchMusicResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler

object SearchApi {
    @JvmStatic
    fun searchMusics(searchContent: String, pager: Pager, count: Int, handler: JsonResponseHandler<SearchMusicResultModel>) {
        val params = HashMap<String, String>()
        pager.addToMap(params)
        // Keys set after addToMap win, so if the pager also wrote count, the count argument
        // replaces it.
        params["query"] = searchContent
        params["count"] = count.toString()
        HttpAgent.get(Urls.TC_GET_SEARCH_MUSICS, params, handler)
    }

    @JvmStatic
    fun getUsersRank(pager: Pager, count: Int, order: String, handler: JsonResponseHandler<HotSearchAuthorResponseModel>) {
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["count"] = count.toString()
        params["order"] = order
        HttpAgent.get(Urls.USERS_RANK, params, handler)
    }

    @JvmStatic
    fun searchTags(pager: Pager, query: String?, handler: JsonResponseHandler<SearchTagResultModel>) {
        // Returns without a request, so this method never calls handler for a null or empty query;
        // past this check query is smart-cast to String.
        if (query.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["query"] = query
        // The tag search shares TC_SEARCH_GET with getTagSuggestions and selects tags through this
        // type value.
        params["type"] = "tag"
        HttpAgent.get(Urls.TC_SEARCH_GET, params, handler)
    }

    @JvmStatic
    fun searchAll(pager: Pager, query: String?, handler: JsonResponseHandler<SearchAllResultModel>) {
        if (query.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["query"] = query
        HttpAgent.get(Urls.TC_GET_SEARCHREC_ALL, params, handler)
    }

    @JvmStatic
    fun searchPosts(pager: Pager, query: String?, handler: JsonResponseHandler<SearchPostResultModel>) {
        if (query.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["query"] = query
        HttpAgent.get(Urls.TC_GET_SEARCHREC_POST, params, handler)
    }

    @JvmStatic
    fun searchCourses(pager: Pager, query: String?, handler: JsonResponseHandler<SearchCourseResultModel>) {
        if (query.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["query"] = query
        HttpAgent.get(Urls.TC_GET_SEARCHREC_COURSE, params, handler)
    }

    @JvmStatic
    fun searchSites(pager: Pager, query: String?, handler: JsonResponseHandler<SearchSiteResultModel>) {
        if (query.isNullOrEmpty()) {
            return
        }
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["query"] = query
        HttpAgent.get(Urls.TC_GET_SEARCHREC_SITES, params, handler)
    }

    @JvmStatic
    fun getTagSuggestions(page: Int, query: String, typeCode: Int, handler: JsonResponseHandler<TagsSearchEntity>) {
        // Values are nullable because type can be null; unlike the other methods no Pager is used
        // and count is fixed at 20.
        val props = HashMap<String, String?>()
        props["count"] = 20.toString()
        props["page"] = page.toString()
        props["query"] = query
        // For example typeCode 3 sends type=tag; any code outside 1 to 4 stores null under the
        // type key.
        props["type"] = when (typeCode) {
            1 -> "post"
            2 -> "site"
            3 -> "tag"
            4 -> "tagsug"
            else -> null
        }
        HttpAgent.get(Urls.TC_SEARCH_GET, props, handler)
    }
}
