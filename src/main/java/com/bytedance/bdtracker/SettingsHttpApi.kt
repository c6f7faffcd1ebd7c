/*
 * Sends reads and changes of user settings to fixed Urls endpoints through HttpAgent, passing the
 * caller's handler on unchanged. Toggles are expressed in two ways. Some choose the HTTP verb, PUT
 * to enable and DELETE to disable. Others always use PATCH or PUT and carry the state in a
 * parameter. No method keeps state, so calls can come in any order.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.reward.model.RewardOderResultModel
import com.ss.android.evvidex.setting.model.UserSettingsResultModel

import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler

/**
 * 用户设置相关 API
 *
 */
object SettingsHttpApi {

    @JvmStatic
    fun updateRewardSwitch(enable: Boolean, handler: JsonResponseHandler<RewardOderResultModel>) {
        // The switch is sent in a PUT as the string "on" or "off", not as a boolean.
        val url = Urls.TC_PUT_USERS_PREFERENCES_REWARD
        val params = HashMap<String, String>()
        if (enable) {
            params["switch"] = "on"
        } else {
            params["switch"] = "off"
        }
        HttpAgent.put(url, params, handler)
    }

    @JvmStatic
    fun getUserSettings(handler: JsonResponseHandler<UserSettingsResultModel>) {
        val url = Urls.TC_USER_GET_USERS_SETTING
        val params = HashMap<String, String>()
        HttpAgent.get(url, params, handler)
    }

    /**
     * The caller's entries are copied into a new ArrayMap before the PATCH, so later changes to
     * the caller's map do not affect this request. The URL takes uid as its format argument.
     */
    @JvmStatic
    fun updateUserInfo(uid: String, params: Map<String, String>, handler: SimpleJsonResponseHandler) {
        val url = String.format(Urls.TC_USER_GET_UPDATE_INFO, uid)
        val p = ArrayMap<String, String>()
        p.putAll(params)
        HttpAgent.patch(url, p, handler)
    }

    @JvmStatic
    fun updateEmail(userName: String, handler: SimpleJsonResponseHandler) {
        val url = Urls.TC_USER_GET_UPDATE_EMAILADDRESS
        val p = ArrayMap<String, String>()
        p["name"] = userName
        HttpAgent.patch(url, p, handler)
    }

    /**
     * Following and unfollowing share one URL. Only the verb differs, PUT here and DELETE in
     * unfollowWallpaper, both with empty parameters.
     */
    @JvmStatic
    fun followWallpaper(handler: SimpleJsonResponseHandler) {
        HttpAgent.put(Urls.PREFERENCES_WALLPAPER_FOLLOWING, ArrayMap<String, String>(), handler)
    }

    @JvmStatic
    fun unfollowWallpaper(handler: SimpleJsonResponseHandler) {
        HttpAgent.delete(Urls.PREFERENCES_WALLPAPER_FOLLOWING, ArrayMap<String, String>(), handler)
    }

    /**
     * This shares its URL with cancelWallpaperReward. PUT sets the reward and DELETE cancels it,
     * both with empty parameters.
     */
    @JvmStatic
    fun rewardWallpaper(handler: SimpleJsonResponseHandler) {
        HttpAgent.put(Urls.PREFERENCES_WALLPAPER_REWARD, ArrayMap<String, String>(), handler)
    }

    @JvmStatic
    fun cancelWallpaperReward(handler: SimpleJsonResponseHandler) {
        HttpAgent.delete(Urls.PREFERENCES_WALLPAPER_REWARD, ArrayMap<String, String>(), handler)
    }

    /**
     * One endpoint serves both states. True sends PUT and false sends DELETE, with no parameters.
     */
    @JvmStatic
    fun setDefaultMainPage(isOpen: Boolean, handler: SimpleJsonResponseHandler) {
        val url = Urls.TC_USER_DEFAULT_MAIN_PAGE
        val params = ArrayMap<String, String>()
        if (isOpen) {
            HttpAgent.put(url, params, handler)
        } else {
            HttpAgent.delete(url, params, handler)
        }
    }

    /**
     * Unlike setDefaultMainPage, the state is sent as open "1" or "0" in a PATCH to the same URL
     * either way.
     */
    @JvmStatic
    fun setLorriRenEntrance(isOpen: Boolean, handler: SimpleJsonResponseHandler) {
        val url = Urls.TC_USER_LORRIREN_ENTRANCE
        val params = ArrayMap<String, String>()
        if (isOpen) {
            params["open"] = "1"
        } else {
            params["open"] = "0"
        }
        HttpAgent.patch(url, params, handler)
    }
}
