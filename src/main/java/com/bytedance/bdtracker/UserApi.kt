package com.bytedance.bdtracker

import com.google.gson.Gson
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.PhoneFriendsResultModel
import com.ss.android.evvidex.common.model.bean.RecommendUsersResultModel
import com.ss.android.evvidex.common.model.bean.TcFriendsResultModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.mine.model.ProfileResultModel
import com.ss.android.evvidex.mine.model.SiteResultModel
import okhttp3.Call
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler

/**
 * User pages on the API host: a user's site, profile and cover, recommended users, and friends
 * found through the phone's contacts.
 */
object UserApi {

    @JvmStatic
    fun getUserSites(siteId: String, handler: JsonResponseHandler<SiteResultModel>): Call? {
        return HttpAgent.get(String.format(Urls.TC_USER_GET_SITES, siteId), null, handler)
    }

    @JvmStatic
    fun getUserProfile(userId: String, handler: JsonResponseHandler<ProfileResultModel>): Call? {
        return HttpAgent.get(String.format(Urls.USERS_PROFILES, userId), null, handler)
    }

    /**
     * Sets the post as the cover of the user's page.
     */
    @JvmStatic
    fun updateUserCover(siteId: String, postId: String, handler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["post_id"] = postId
        HttpAgent.post(String.format(Urls.TC_USER_POST_UPDATE_USER_COVER, siteId), params, handler)
    }

    @JvmStatic
    fun getRecommendUsers(handler: JsonResponseHandler<RecommendUsersResultModel>): Call? {
        return HttpAgent.get(Urls.USER_RECOMMEND, null, handler)
    }

    /**
     * Users recommended beside the given site, one page at a time.
     */
    @JvmStatic
    fun getSiteRecommendUsers(siteId: String, page: Int, handler: JsonResponseHandler<RecommendUsersResultModel>): Call? {
        val params = HashMap<String, String>()
        params["page"] = page.toString()
        return HttpAgent.get(String.format(Urls.SITE_RECOMMEND, siteId), params, handler)
    }

    /**
     * Uploads the phone's contacts, as a JSON list, so that friends on the app can be found.
     */
    @JvmStatic
    fun uploadPhoneContacts(contacts: ArrayList<ContactsManager.Contact>, handler: SimpleJsonResponseHandler) {
        val params = HashMap<String, String>()
        params["contacts"] = Gson().toJson(contacts)
        HttpAgent.post(Urls.USER_UPLOAD_PHONE, params, handler)
    }

    /**
     * Contacts who are on the app.
     */
    @JvmStatic
    fun getPhoneFriends(pager: Pager, handler: JsonResponseHandler<TcFriendsResultModel>): Call? {
        val params = HashMap<String, String>()
        pager.addToMap(params)
        return HttpAgent.get(Urls.USER_PHONE, params, handler)
    }

    /**
     * Contacts who are not on the app yet and can be invited.
     */
    @JvmStatic
    fun getPhoneFriendsInvite(pager: Pager, handler: JsonResponseHandler<PhoneFriendsResultModel>): Call? {
        val params = HashMap<String, String>()
        pager.addToMap(params)
        return HttpAgent.get(Urls.USER_PHONE_INVITE, params, handler)
    }
}
