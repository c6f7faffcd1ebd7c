/*
 * Builds each user request on HttpAgent: a method fills a string map of parameters, puts an id
 * into a Urls template with String.format, and hands the caller's handler to HttpAgent, which
 * receives the parsed model. The three follow helpers all go through setFollowing. Their handlers
 * copy siteId and isFollow onto the returned model and pass null to the callback on failure. On
 * errNo 1 they clear all accounts and open the login page instead of calling back. checkNewUser
 * resets NewUserState before it sends, so that state is written only by its reply.
 */
package com.bytedance.bdtracker

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.kedian.wei.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.entity.FavoriteUsersResult
import com.ss.android.evvidex.common.entity.FollowersEntity
import com.ss.android.evvidex.common.entity.SitesEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.ContributionModel
import com.ss.android.evvidex.common.model.bean.PhoneFriendsResultModel
import com.ss.android.evvidex.common.model.bean.RecommendUsersResultModel
import com.ss.android.evvidex.common.model.bean.TcFriendsResultModel
import com.ss.android.evvidex.common.model.bean.WorkTopModel
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.mine.model.IsNewUserResultModel
import com.ss.android.evvidex.mine.model.ProfileResultModel
import com.ss.android.evvidex.mine.model.SiteResultModel
import com.ss.android.evvidex.mine.model.UserTagListResult
import com.ss.android.evvidex.mine.model.UserWorksListResultModel
import com.ss.android.evvidex.publish.model.UserCircleListResultModel
import com.ss.android.evvidex.tuku.auth.model.AuthResultModel
import okhttp3.Call
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult

/**
 * User pages on the API host: a user's site, profile and cover, recommended users, and friends
 * found through the phone's contacts.
 */
object UserApi {

    /**
     * Uses the same template as getSites but parses into SiteResultModel; returns the okhttp Call
     * that HttpAgent gives back, which may be null.
     */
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
        // The post id goes in the map, while siteId is put into the URL template, so the two ids
        // reach the server in different places.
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
        // The page number is sent as its decimal string; for example, page 3 becomes "3".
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
        // Gson turns the whole contact list into one JSON array string, so the server gets a
        // single "contacts" entry however many contacts there are.
        params["contacts"] = Gson().toJson(contacts)
        HttpAgent.post(Urls.USER_UPLOAD_PHONE, params, handler)
    }

    /**
     * Contacts who are on the app.
     */
    @JvmStatic
    fun getPhoneFriends(pager: Pager, handler: JsonResponseHandler<TcFriendsResultModel>): Call? {
        val params = HashMap<String, String>()
        // Pager writes its own paging entries into the map; no other parameters are added.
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

    // 个人主页相关API

    /**
     * 关注或取消关注
     */
    @JvmStatic
    fun followFromActivity(activity: BaseActivity, isFollow: Boolean, siteId: String, pageName: String, callback: ((ContributionModel?) -> Unit)) {
        // The handler's lifecycle() returns the activity, which ties the request to that page.
        setFollowing(isFollow, siteId, object : JsonResponseHandler<ContributionModel>() {
            override fun lifecycle(): PageLifecycle? = activity

            override fun success(data: ContributionModel) {
                // The model is stamped with the site and direction it answers, so the callback can
                // tell which follow change came back.
                data.siteId = siteId
                data.isFollow = isFollow
                callback.invoke(data)
            }

            override fun failed(failedResult: FailedResult) {
                // The default failure handling runs first; the callback then gets null, meaning no
                // result.
                super.failed(failedResult)
                callback.invoke(null)
            }

            override fun errNoFailed(result: ErrNoFailedResult) {
                // With errNo 1 the callback is never invoked. Any other errNo falls back to the
                // default handling and also gets no callback.
                if (result.errNo == 1) {
                    AppUtil.clearAllAccount()
                    IntentUtils.startLoginStartActivity(activity, pageName)
                    // overridePendingTransition must come right after the login activity is
                    // started, so that it sets the animation of that transition.
                    activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                } else {
                    super.errNoFailed(result)
                }
            }
        })
    }

    /**
     * 关注或取消关注
     */
    @JvmStatic
    fun followFromFragment(fragment: BaseFragment, isFollow: Boolean, siteId: String, pageName: String, callback: ((ContributionModel?) -> Unit)) {
        setFollowing(isFollow, siteId, object : JsonResponseHandler<ContributionModel>() {
            override fun lifecycle(): PageLifecycle? = fragment

            override fun success(data: ContributionModel) {
                data.siteId = siteId
                data.isFollow = isFollow
                callback.invoke(data)
            }

            override fun failed(failedResult: FailedResult) {
                super.failed(failedResult)
                callback.invoke(null)
            }

            override fun errNoFailed(result: ErrNoFailedResult) {
                if (result.errNo == 1) {
                    AppUtil.clearAllAccount()
                    // fragment.activity can be null once the fragment is detached. It is passed on
                    // as it is, and the animation is only set when an activity exists.
                    IntentUtils.startLoginStartActivity(fragment.activity, pageName)
                    val activity = fragment.activity
                    activity?.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                } else {
                    super.errNoFailed(result)
                }
            }
        })
    }

    /**
     * 关注或取消关注
     */
    @JvmStatic
    fun followFromLifecycle(lifecycle: PageLifecycle?, isFollow: Boolean, siteId: String, pageName: String, referer: String, callback: ((ContributionModel?) -> Unit)) {
        // lifecycle may be null; the handler then reports a null lifecycle to HttpAgent.
        setFollowing(isFollow, siteId, object : JsonResponseHandler<ContributionModel>() {
            override fun lifecycle(): PageLifecycle? = lifecycle

            override fun success(data: ContributionModel) {
                data.siteId = siteId
                data.isFollow = isFollow
                callback.invoke(data)
            }

            override fun failed(failedResult: FailedResult) {
                super.failed(failedResult)
                callback.invoke(null)
            }

            override fun errNoFailed(result: ErrNoFailedResult) {
                if (result.errNo == 1) {
                    AppUtil.clearAllAccount()
                    // An Activity is used directly and a Fragment gives its host. Anything else,
                    // null included, gives null, and then accounts are still cleared but no login
                    // page opens.
                    val activity = when (lifecycle) {
                        is Activity -> lifecycle
                        is Fragment -> lifecycle.activity
                        else -> null
                    }
                    if (activity != null) {
                        // This overload also carries referer, plus a null last argument.
                        IntentUtils.startLoginStartActivity(activity, pageName, referer, null)
                        activity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
                    }

                } else {
                    super.errNoFailed(result)
                }
            }
        })
    }


    @JvmStatic
    fun setFollowing(follow: Boolean, siteId: String, handler: JsonResponseHandler<ContributionModel>) {
        // Following and unfollowing use the same URL and the same empty map; only the HTTP method
        // differs, PUT to follow and DELETE to unfollow.
        val url = String.format(Urls.TC_USER_UPDATE_FOLLOWING, siteId)
        val params = HashMap<String, String>()
        if (follow) {
            HttpAgent.put(url, params, handler)
        } else {
            HttpAgent.delete(url, params, handler)
        }
    }

    /**
     * 粉丝列表
     */
    @JvmStatic
    fun getFollowers(page: Int, timestamp: String?, pSiteId: String, handler: JsonResponseHandler<FollowersEntity>) {
        // before_timestamp is sent only when the timestamp is non-null and non-empty, and count is
        // always 10. For example, page 2 with timestamp "" sends count=10 and page=2 only.
        try {
            val params = HashMap<String, String>()
            if (timestamp != null && timestamp.isNotEmpty()) {
                params["before_timestamp"] = timestamp
            }
            params["count"] = 10.toString()
            params["page"] = page.toString()
            HttpAgent.get(String.format(Urls.TC_USER_GET_FOLLOWERS, pSiteId), params, handler)
        } catch (e: Exception) {

        }

    }

    @JvmStatic
    fun getFollowing(page: Int, timestamp: String?, pSiteId: String, handler: JsonResponseHandler<FollowersEntity>) {
        // Builds the same parameters as getFollowers; only the URL template differs.
        try {
            val params = HashMap<String, String>()
            if (timestamp != null && timestamp.isNotEmpty()) {
                params["before_timestamp"] = timestamp
            }
            params["count"] = 10.toString()
            params["page"] = page.toString()
            HttpAgent.get(String.format(Urls.TC_USER_GET_FOLLOWING, pSiteId), params, handler)
        } catch (e: Exception) {

        }
    }

    /**
     * 主页数据接口
     */
    @JvmStatic
    fun getUserWorks(pager: Pager, url: String, handler: WorksListResponseHandler<UserWorksListResultModel>): Call? {
        // Takes the full URL from the caller instead of a template, so the same call serves any
        // works list; Pager supplies the paging entries.
        val params = HashMap<String, String>()
        pager.addToMap(params)
        return HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getFavoriteUsers(page: Int, timestamp: String?, pPostId: String, handler: JsonResponseHandler<FavoriteUsersResult>) {
        // Same paging rules as getFollowers, keyed by post id, but with no try block around it.
        val params = HashMap<String, String>()
        if (timestamp != null && timestamp.isNotEmpty()) {
            params["before_timestamp"] = timestamp
        }
        params["count"] = 10.toString()
        params["page"] = page.toString()
        HttpAgent.get(String.format(Urls.TC_POST_GET_FAVORITES_LIST, pPostId), params, handler)
    }

    /**
     * 个人资料
     */
    @JvmStatic
    fun getSites(siteId: String, handler: JsonResponseHandler<SitesEntity>) {
        // Same URL as getUserSites, parsed into SitesEntity instead, and with no Call returned.
        val url = String.format(Urls.TC_USER_GET_SITES, siteId)
        HttpAgent.get(url, null, handler)
    }

    /**
     * 置顶
     */
    @JvmStatic
    fun setTopPost(isTop: Boolean, postId: String, handler: JsonResponseHandler<WorkTopModel>) {
        // Both pin calls POST work_id and type, and isTop picks the add or remove endpoint. Type
        // "0" marks a post here, and setTopVideo sends "1" for a video.
        val params = HashMap<String, String>()
        params["work_id"] = postId
        params["type"] = "0"
        if (isTop) {
            HttpAgent.post(Urls.TC_USER_ADD_TOP_WORK, params, handler)
        } else {
            HttpAgent.post(Urls.TC_USER_REMOVE_TOP_WORK, params, handler)
        }
    }

    /**
     * 视频置顶
     */
    @JvmStatic
    fun setTopVideo(isTop: Boolean, videoId: String, handler: JsonResponseHandler<WorkTopModel>) {
        // The same endpoints as setTopPost; only type "1" tells the server that the work is a
        // video.
        val params = HashMap<String, String>()
        params["work_id"] = videoId
        params["type"] = "1"
        if (isTop) {
            HttpAgent.post(Urls.TC_USER_ADD_TOP_WORK, params, handler)
        } else {
            HttpAgent.post(Urls.TC_USER_REMOVE_TOP_WORK, params, handler)
        }
    }

    @JvmStatic
    fun getTagList(type: String, category: String, pager: Pager, handler: JsonResponseHandler<UserCircleListResultModel>) {
        // type is always sent. category is left out when TextUtils.isEmpty is true, so an empty
        // string sends no category key at all.
        val params = HashMap<String, String>()
        pager.addToMap(params)
        params["type"] = type
        if (!TextUtils.isEmpty(category)) {
            params["category"] = category
        }
        HttpAgent.get(Urls.TC_TAG_LIST_VERSION_3, params, handler)
    }

    /**
     * 标签
     */
    @JvmStatic
    fun getCircleLists(siteId: String, pager: Pager, handler: JsonResponseHandler<UserTagListResult>) {
        // siteId goes into the URL template, and only Pager's paging entries are sent as
        // parameters.
        val params = HashMap<String, String>()
        pager.addToMap(params)
        HttpAgent.get(String.format(Urls.TC_USER_GET_CIRCLE_LISTS, siteId), params, handler)
    }

    @JvmStatic
    fun checkNewUser(pageLifecycle: PageLifecycle?) {
        // The loaded flag is cleared before the request. On failure nothing shown here sets it
        // again, and the failure is marked handled.
        NewUserState.setStatusLoaded(false)
        val params = HashMap<String, String>()
        HttpAgent.get(Urls.TC_IS_NEW_USER, params, object : JsonResponseHandler<IsNewUserResultModel>() {
            override fun lifecycle(): PageLifecycle? = pageLifecycle

            override fun success(data: IsNewUserResultModel) {
                // The new-user flag comes straight from the reply's isNew.
                NewUserState.setNewUser(data.isNew)
            }

            override fun failed(failedResult: FailedResult) {
                failedResult.setIsHandled(true)
            }
        })
    }

    /**
     * 实名认证
     */
    @JvmStatic
    fun submitRealNameAuth(realName: String, credentialNumber: String, responseHandler: JsonResponseHandler<AuthResultModel>) {
        // The real name and credential number go in the POST map under realname and
        // credential_number.
        val params = HashMap<String, String>()
        params["realname"] = realName
        params["credential_number"] = credentialNumber
        HttpAgent.post(Urls.TC_ACCOUNTS_AUTH, params, responseHandler)
    }
}
