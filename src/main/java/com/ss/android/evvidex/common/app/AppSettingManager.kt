/*
 * Reads and writes the app's persisted settings, all kept in one SharedPreferences file. Scalar
 * settings are read with per-key defaults, and list-like models are stored as Gson JSON strings
 * and rebuilt on read, falling back to an empty model when the JSON is missing or malformed. The
 * device and install ids are filled on first read from TeaAgent when the file has none, then
 * written back so later reads come from the file. Each write that is made is committed with apply,
 * and postAppAlert starts a fetch only once both ids are known.
 */
package com.ss.android.evvidex.common.app

import android.content.SharedPreferences
import android.util.Log
import com.bytedance.bdtracker.AppSettingsApi
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.ss.android.tea.common.applog.TeaAgent
import com.ss.android.evvidex.common.model.bean.NimbleCommentModel
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.main.model.NavigateResultModel
import com.ss.android.evvidex.main.model.VideoTabResultModel
import com.ss.android.evvidex.wallpaper.model.WallpaperTagsResult
import platform.nanoinject.NanoInject

object AppSettingManager {

    /**
     * While true, postAppAlert starts no fetch; the flag is public, so callers decide when to set
     * it.
     */
    var openAlertPost: Boolean = false
    /**
     * Name of the single preferences file; changing it leaves every value saved under the old name
     * unreachable.
     */
    const val FILE_NAME = "main_app_settings"
    /**
     * Each key string is the on-disk name of a setting; renaming one makes its getter return the
     * default again for data already saved.
     */
    const val KEY_APP_TAG_MARK = "app_tag_mark"
    const val KEY_DEVICE_ID = "device_id_v2"
    const val KEY_DEVICE_ID_POST_TIME = "device_id_post_time"
    const val KEY_TT_CHANNEL = "tt_channel"
    const val KEY_INSTALL_ID = "tt_install_id"
    const val KEY_USER_ID = "tt_user_id"
    const val KEY_CLIENT_UDID = "tt_clientudid"
    const val KEY_OPEN_UDID = "tt_openudid"
    const val KEY_CHECKIN_TEXT = "checkin_text"
    const val KEY_SCORE_DONE = "score_done"
    const val KEY_HONGBAO_OPENED = "hongbao_opened"
    const val KEY_MIN_WITHDRAWAL = "min_withdrawal"
    const val KEY_SEARCH_DEFAULT_WORDS = "search_default_words"
    const val KEY_VERIFICATION_APPLY = "verification_apply" // 证件真实性申请
    const val KEY_USER_MEDAL_OPEN = "user_medal_open" // 用户身份标识开关
    const val KEY_CAMERA_PHOTO_POSE_MODE = "camera_photo_pose_mode" // 拍照姿势模式
    const val KEY_UPLOAD_IMAGE_WITH_EVER_PHOTO_ID = "upload_image_with_ever_photo_id" // 上传图片时带上时光相册id

    const val KEY_SHOW_SYNC_TO_TOUTIAO_FUN = "show_sync2tt_fun"

    const val KEY_APP_HOME_NAVIGATELIST = "home_navigate_list"
    const val KEY_APP_VIDEO_TAB_LIST = "video_tab_list"
    const val KEY_APP_TIP_INFO = "app_tip_info"
    const val KEY_APP_WALL_PAGER_TAGS = "wall_pager_tags"
    const val KEY_APP_IMAGE_HOST = "app_image_host"
    const val KEY_APP_FILTER_CONFIG_URL = "filter_config_url"
    const val KEY_APP_RN_SETTING = "app_rn_setting"
    const val KEY_RED_PACKET_VISIBLE = "red_packet_visible"
    const val KEY_CRBT_URL = "video_crbt_url"
    const val KEY_CRBT_VISIBILITY = "video_crbt_open"
    const val KEY_DISPLAY_LORRIREN = "display_lorriren"
    const val KEY_FILM_MINI_PROGRAM_ID = "photo_film_mini_program_id" // 胶片模式小程序ID
    const val KEY_PUBLISH_TABS = "publish_tabs" // 发布tab
    const val KEY_PUBLISH_DEFAULT_TAB = "publish_default_tab" // 发布默认tab
    const val KEY_DEFAULT_MAIN_PAGE = "default_main_page" // 默认主页

    const val KEY_MULTI_PHOTO_STYLE = "multi_photo_style"
    const val KEY_FILTER_AUTHOR_AUTO_FOLLOW = "filter_author_auto_follow"

    const val KEY_MAX_UPLOAD_IMAGE_COUNT = "max_upload_image_count"

    const val KEY_SHARE_NEED_REVIEW = "share_need_review"

    const val KEY_VIDEO_MAX_LENGTH = "video_max_length"

    const val KEY_COMMENT_NIMBLE_LIST = "comment_nimble_list"

    const val KEY_DNS_CACHE = "dns_cache"

    const val KEY_TIMEOUT_FIX = "timeout_fix"


    const val KEY_DEFAULT_FILTER_TAB = "default_filter_tab"
    const val KEY_LONG_IMAGE_SHARE = "long_image_share"
    const val KEY_MEMORY_CATEGORY_TYPE = "memory_category_type"

    /**
     * The running application's file, asked for on each use (the application keeps one instance
     * per name). Every read, write and clear below goes through this single file.
     */
    @get:JvmName("preferenceValue")
    val preference: SharedPreferences
        get() = SharedPrefHelper.getInstance().getSp(FILE_NAME)

    /**
     * Plain function for Java, whose view of the property above is preferenceValue() because of
     * the renamed getter.
     */
    fun getPreference(): SharedPreferences = preference

    @JvmStatic
    fun instance() = this

    /*
     * Kotlin callers read these settings as properties too; Java sees the getters.
     */
    @get:JvmName("deviceIdValue")
    val deviceId: String
        get() = getDeviceId()

    @get:JvmName("installIdValue")
    val installId: String
        get() = getInstallId()

    @get:JvmName("appTagMarkedValue")
    val appTagMarked: Boolean
        get() = getAppTagMarked()

    @get:JvmName("appTipInfoValue")
    val appTipInfo: AppTipInfo
        get() = getAppTipInfo()

    @get:JvmName("crbtUrlValue")
    val crbtUrl: String
        get() = getCrbtUrl()

    @get:JvmName("defaultMainPageValue")
    val defaultMainPage: Int
        get() = getDefaultMainPage()

    @get:JvmName("deviceIdPostTimeValue")
    val deviceIdPostTime: Long
        get() = getDeviceIdPostTime()

    @get:JvmName("displayLorrirenValue")
    val displayLorriren: Boolean
        get() = getDisplayLorriren()

    @get:JvmName("filmMiniProgramIdValue")
    val filmMiniProgramId: String
        get() = getFilmMiniProgramId()

    @get:JvmName("homeNavigateListValue")
    val homeNavigateList: NavigateResultModel
        get() = getHomeNavigateList()

    @get:JvmName("maxVideoLengthValue")
    val maxVideoLength: Int
        get() = getMaxVideoLength()

    @get:JvmName("openudidValue")
    val openudid: String
        get() = getOpenudid()

    @get:JvmName("photoModeValue")
    val photoMode: String
        get() = getPhotoMode()

    @get:JvmName("scoreDoneValue")
    val scoreDone: Int
        get() = getScoreDone()

    @get:JvmName("searchDefaultWordsValue")
    val searchDefaultWords: String
        get() = getSearchDefaultWords()

    @get:JvmName("shareNeedReviewValue")
    val shareNeedReview: Boolean
        get() = getShareNeedReview()

    @get:JvmName("showSyncToToutiaoFunValue")
    val showSyncToToutiaoFun: Boolean
        get() = getShowSyncToToutiaoFun()

    @get:JvmName("timeoutFixValue")
    val timeoutFix: Int
        get() = getTimeoutFix()

    @get:JvmName("userMedalEnableValue")
    val userMedalEnable: Boolean
        get() = getUserMedalEnable()

    @get:JvmName("videoTabResultModelValue")
    val videoTabResultModel: VideoTabResultModel
        get() = getVideoTabResultModel()

    @get:JvmName("wallpaperTagsValue")
    val wallpaperTags: WallpaperTagsResult
        get() = getWallpaperTags()



    fun getAppImageHost(): String {
        return preference.getString(KEY_APP_IMAGE_HOST, "images.example")
    }


    fun getDeviceId(): String {
        // An empty stored id means none saved yet; the TeaAgent server id is then pushed to
        // EvviDexDeviceHelper and persisted, so the next call reads it from the file. If TeaAgent
        // has none either, "" is returned and the lookup repeats on every call.
        var deviceId = preference.getString(KEY_DEVICE_ID, "")
        if (deviceId == "") {
            val serverDeviceId = TeaAgent.getServerDeviceId()
            if (!serverDeviceId.isNullOrEmpty()) {
                EvviDexDeviceHelper.updateDeviceId(serverDeviceId)
                modify(KEY_DEVICE_ID, serverDeviceId)
                deviceId = serverDeviceId
            }
        }
        return deviceId
    }

    fun getDeviceIdPostTime(): Long {
        return preference.getLong(KEY_DEVICE_ID_POST_TIME, 0)
    }

    fun getInstallId(): String {
        var installId = preference.getString(KEY_INSTALL_ID, "")
        // Same fill-on-first-read as getDeviceId, using TeaAgent's install id.
        if (installId.isEmpty()) {
            val teaInstallId = TeaAgent.getInstallId()
            if (!teaInstallId.isNullOrEmpty()) {
                EvviDexDeviceHelper.updateInstallId(teaInstallId)
                modify(KEY_INSTALL_ID, teaInstallId)
                installId = teaInstallId
            }
        }
        return installId
    }


    fun getUserId(): String {
        return preference.getString(KEY_USER_ID, "")
    }

    fun getOpenudid(): String {
        return preference.getString(KEY_OPEN_UDID, "")
    }

    fun getClientudid(): String {
        return preference.getString(KEY_CLIENT_UDID, "")
    }


    fun getAppTagMarked(): Boolean {
        return preference.getBoolean(KEY_APP_TAG_MARK, false)
    }


    /**
     * 红包有没有点开过
     */
    fun getHongbaoOpend(): Boolean {
        return preference.getBoolean(KEY_HONGBAO_OPENED, false)
    }

    fun getScoreDone(): Int {
        // Returns -1 when the key was never saved, so a stored 0 can be told apart from no value.
        return preference.getInt(KEY_SCORE_DONE, -1)
    }

    fun getDnsCache(): Int {
        return preference.getInt(KEY_DNS_CACHE, 0)
    }

    fun getTimeoutFix(): Int {
        return preference.getInt(KEY_TIMEOUT_FIX, 0)
    }

    fun getMultiPhotoStyle(): Int {
        return preference.getInt(KEY_MULTI_PHOTO_STYLE, 0)
    }

    fun getDefaultMainPage(): Int {
        return preference.getInt(KEY_DEFAULT_MAIN_PAGE, 0)
    }

    fun getFilmMiniProgramId(): String {
        return preference.getString(KEY_FILM_MINI_PROGRAM_ID, "")
    }

    fun getPhotoMode(): String {
        // The default is the string "0", not an int, because this setting is stored as a string.
        return preference.getString(KEY_CAMERA_PHOTO_POSE_MODE, "0")
    }

    fun getSearchDefaultWords(): String {
        return preference.getString(KEY_SEARCH_DEFAULT_WORDS, "")
    }

    fun getFilterAuthorAutoFollow(): Boolean {
        return preference.getBoolean(KEY_FILTER_AUTHOR_AUTO_FOLLOW, false)
    }

    fun getVerificationApply(): Boolean {
        // Stored as an int; only exactly 1 reads as true, so 0, 2 or a missing key give false.
        return preference.getInt(KEY_VERIFICATION_APPLY, 0) == 1
    }

    fun getDisplayLorriren(): Boolean {
        // Same int-to-flag rule as getVerificationApply: only a stored 1 is true.
        return preference.getInt(KEY_DISPLAY_LORRIREN, 0) == 1
    }

    fun getUserMedalEnable(): Boolean {
        return preference.getBoolean(KEY_USER_MEDAL_OPEN, false)
    }

    fun getPublishTabStr(): String? {
        return preference.getString(KEY_PUBLISH_TABS, "")
    }

    fun getPublishDefaultTab(): String? {
        return preference.getString(KEY_PUBLISH_DEFAULT_TAB, "")
    }

    fun isCrbtVisivility(): Boolean {
        return preference.getBoolean(KEY_CRBT_VISIBILITY, false)
    }

    fun getCrbtUrl(): String {
        return preference.getString(KEY_CRBT_URL, "")
    }

    fun getMaxUploadImageCount(): Int {
        // Defaults to 30, the same fallback AppSettingConsts applies when this returns zero or
        // less.
        return preference.getInt(KEY_MAX_UPLOAD_IMAGE_COUNT, 30)
    }

    private fun getMemoryCategory(): Int {
        // Defaults to 3, so with nothing stored, isHighMemoryCategory is true and the other three
        // checks are false.
        return preference.getInt(KEY_MEMORY_CATEGORY_TYPE, 3)
    }

    fun getShareNeedReview() : Boolean {
        return preference.getBoolean(KEY_SHARE_NEED_REVIEW, false)
    }

    fun getMaxVideoLength(): Int {
        return preference.getInt(KEY_VIDEO_MAX_LENGTH, 300)
    }

    fun getDefaultFilterTabIsAdjust(): Boolean {
        // True only when the stored string equals "manual"; a missing key yields "" and so false.
        return preference.getString(KEY_DEFAULT_FILTER_TAB, "") == "manual"
    }

    fun getUploadImageWithLorrirenId(): Boolean {
        return preference.getBoolean(KEY_UPLOAD_IMAGE_WITH_EVER_PHOTO_ID, false)
    }

    fun getShowSyncToToutiaoFun(): Boolean {
        return preference.getBoolean(KEY_SHOW_SYNC_TO_TOUTIAO_FUN, false)
    }

    /**
     * 页面缓存
     */
    fun isHighMemoryCategory(): Boolean {
        // The four checks map 3, 2, 1 and 0 to high, mid, low and trim; any other stored number
        // makes all four false.
        return getMemoryCategory() == 3
    }

    fun isMidMemoryCategory(): Boolean {
        return getMemoryCategory() == 2
    }

    fun isLowMemoryCategory(): Boolean {
        return getMemoryCategory() == 1
    }

    fun isTrimMemoryCategory(): Boolean {
        return getMemoryCategory() == 0
    }

    fun getHomeNavigateList(): NavigateResultModel {
        val userInfoString = preference.getString(KEY_APP_HOME_NAVIGATELIST, "")
        // The Gson instance is fetched from NanoInject on each call rather than kept in a field.
        val gson = NanoInject.instance().get(Gson::class.java)
        return try {
            // Gson's fromJson returns null for an empty string, which the elvis turns into an
            // empty model; malformed JSON throws JsonSyntaxException and also yields an empty
            // model, so a first launch and a corrupt value look the same to callers.
            gson.fromJson(userInfoString, NavigateResultModel::class.java) ?: NavigateResultModel()
        } catch (exp: JsonSyntaxException) {
            NavigateResultModel()
        }

    }

    fun modifyHomeNavigateModel(info: NavigateResultModel) {
        val editor = preference.edit()
        val gson = NanoInject.instance().get(Gson::class.java)
        // Serialises the whole model and replaces any earlier string under the key;
        // getHomeNavigateList reads it back with the same type.
        val jsonString: String = gson.toJson(info)
        editor.putString(KEY_APP_HOME_NAVIGATELIST, jsonString)
        editor.apply()
    }

    fun getVideoTabResultModel(): VideoTabResultModel {
        val userInfoString = preference.getString(KEY_APP_VIDEO_TAB_LIST, "")
        val gson = NanoInject.instance().get(Gson::class.java)
        return try {
            // Same empty-model fallback for a missing or malformed string as getHomeNavigateList.
            gson.fromJson(userInfoString, VideoTabResultModel::class.java) ?: VideoTabResultModel()
        } catch (exp: JsonSyntaxException) {
            VideoTabResultModel()
        }

    }

    fun modifyVideoTabListModel(info: VideoTabResultModel) {
        val editor = preference.edit()
        val gson = NanoInject.instance().get(Gson::class.java)
        // Overwrites the whole stored list; getVideoTabResultModel rebuilds it from this JSON.
        val jsonString: String = gson.toJson(info)
        editor.putString(KEY_APP_VIDEO_TAB_LIST, jsonString)
        editor.apply()
    }


    fun getWallpaperTags(): WallpaperTagsResult {
        val userInfoString = preference.getString(KEY_APP_WALL_PAGER_TAGS, "")
        val gson = NanoInject.instance().get(Gson::class.java)
        return try {
            // Same empty-model fallback as the other JSON-backed getters.
            gson.fromJson(userInfoString, WallpaperTagsResult::class.java)
                    ?: WallpaperTagsResult()
        } catch (exp: JsonSyntaxException) {
            WallpaperTagsResult()
        }
    }

    fun modifyWallpaperTagsModel(info: WallpaperTagsResult) {
        val editor = preference.edit()
        val gson = NanoInject.instance().get(Gson::class.java)
        // Overwrites the whole stored tag list, read back by getWallpaperTags.
        val jsonString: String = gson.toJson(info)
        editor.putString(KEY_APP_WALL_PAGER_TAGS, jsonString)
        editor.apply()
    }

    fun getNimbleCommentList(): NimbleCommentModel {
        val appString = preference.getString(KEY_COMMENT_NIMBLE_LIST, "")
        val gson = NanoInject.instance().get(Gson::class.java)
        return try {
            // An absent or malformed string yields an empty NimbleCommentModel instead of an
            // exception.
            gson.fromJson(appString, NimbleCommentModel::class.java) ?: NimbleCommentModel()
        } catch (exp: JsonSyntaxException) {
            NimbleCommentModel()
        }

    }

    fun modifyAppTip(info: AppTipInfo) {
        val editor = preference.edit()
        val gson = NanoInject.instance().get(Gson::class.java)
        // Stores the tip as JSON; getAppTipInfo below parses it back with the same fallback rules.
        val jsonString: String = gson.toJson(info)
        editor.putString(KEY_APP_TIP_INFO, jsonString)
        editor.apply()
    }

    fun getAppTipInfo(): AppTipInfo {
        val userInfoString = preference.getString(KEY_APP_TIP_INFO, "")
        val gson = NanoInject.instance().get(Gson::class.java)
        return try {
            gson.fromJson(userInfoString, AppTipInfo::class.java) ?: AppTipInfo()
        } catch (exp: JsonSyntaxException) {
            AppTipInfo()
        }
    }

    /**
     * Picks the editor method from the value's runtime type, e.g. modify(KEY_DNS_CACHE, 1) goes to
     * putInt and getDnsCache then reads 1. A key must be written with the type its getter reads:
     * modify(KEY_DEVICE_ID_POST_TIME, 5) stores an Int, and getLong then throws
     * ClassCastException. The key and value are logged at info level on every call.
     */
    fun modify(key: String, value: Any) {
        Log.i(javaClass.name, "$key : $value")
        val editor = preference.edit()

        when (value) {
            is String -> {
                editor.putString(key, value)
            }
            is Boolean -> {
                editor.putBoolean(key, value)
            }

            is Int -> {
                editor.putInt(key, value)
            }

            is Long -> {
                editor.putLong(key, value)
            }

            is Float -> {
                editor.putFloat(key, value)
            }

            else -> {
                // Types other than String, Boolean, Int, Long or Float leave here before apply, so
                // the editor is dropped and nothing is saved.
                return
            }
        }
        editor.apply()
    }

    fun clear() {
        val editor = preference.edit()
        // Removes every key in this file, including the saved ids; the next getDeviceId or
        // getInstallId then tries TeaAgent again.
        editor.clear()
        editor.apply()
    }

    fun postAppAlert() {
        // A fetch starts only when both ids are non-empty and openAlertPost is false. The install
        // id comes from this file, but the device id comes from EvviDexDeviceHelper. Because &&
        // stops at the first false, getInstallId runs first and may itself store the TeaAgent id.
        if (getInstallId().isNotEmpty() && EvviDexDeviceHelper.getDeviceId().isNotEmpty() && !openAlertPost) {
            AppSettingsApi.fetchAppAlert(PostAppAlertResponseHandler())
        }
    }

}
