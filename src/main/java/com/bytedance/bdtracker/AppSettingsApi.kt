/*
 * Fetches remote app settings and a device-specific alert payload through HttpAgent GET requests.
 * fetchAppSettings sends an empty query to the settings endpoint and hands the response to
 * SettingsHandler. On success, SettingsHandler writes each parsed field into AppSettingManager's
 * preferences and copies a few of them into AppSettingConsts, and only then passes the model to
 * the caller. The caller's begin and end callbacks are forwarded unchanged. fetchAppAlert builds a
 * query of app, device and network identifiers and leaves parsing to the caller's string handler.
 */
package com.bytedance.bdtracker

import android.os.Build
import androidx.collection.ArrayMap
import com.bytedance.common.utility.NetworkUtils
import com.bytedance.common.utility.UIUtils
import com.ss.android.instrumentation.util.Connectivity
import com.ss.android.evvidex.application.AppSettingsModel
import com.ss.android.evvidex.common.app.AppSettingConsts
import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper
import com.ss.android.evvidex.common.http.Urls
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleStringResponseHandler
import platform.http.result.IResult

object AppSettingsApi {
    /**
     * The empty params map means any query comes from Urls.APP_SETTINGS alone; lifecycle defaults
     * to null and reaches HttpAgent only through SettingsHandler.lifecycle().
     */
    fun fetchAppSettings(beginCallBack: () -> Unit, successCallBack: (AppSettingsModel) -> Unit, endCallBack: () -> Unit, lifecycle: PageLifecycle? = null) {
        val params = ArrayMap<String, String>()
        HttpAgent.get(Urls.APP_SETTINGS, params, SettingsHandler(lifecycle, beginCallBack, successCallBack, endCallBack))
    }

    @JvmStatic
    fun fetchAppAlert(handler: SimpleStringResponseHandler) {
        // Several keys share one source: "access" and "ac" both take the network access type,
        // "ssmix" and "device_type" both take Build.MODEL, and version_code equals
        // manifest_version_code. Both language keys are fixed rather than read from the locale.
        val context = EvviDexAppContext.getContext()
        val params = HashMap<String, String>()
        params["lang"] = "zh"
        params["carrier"] = Connectivity.carrierNameFromContext(context)
        params["access"] = NetworkUtils.getNetworkAccessType(context)
        params["iid"] = EvviDexDeviceHelper.getInstallId()
        params["device_id"] = EvviDexDeviceHelper.getDeviceId()
        params["ac"] = NetworkUtils.getNetworkAccessType(context)
        params["channel"] = EvviDexAppContext.getChannel()
        params["aid"] = EvviDexAppContext.getAid().toString()
        params["app_name"] = EvviDexAppContext.getAppName()
        params["version_code"] = EvviDexAppContext.getVersionCode().toString()
        params["version_name"] = EvviDexAppContext.getVersion()
        params["device_platform"] = "android"
        params["ssmix"] = Build.MODEL
        params["device_type"] = Build.MODEL
        params["device_brand"] = Build.BRAND
        params["language"] = "zh"
        params["os_api"] = Build.VERSION.SDK_INT.toString()
        params["os_version"] = Build.VERSION.RELEASE
        params["openudid"] = AppSettingManager.openudid
        params["manifest_version_code"] = EvviDexAppContext.getVersionCode().toString()
        params["resolution"] = UIUtils.getScreenResolution(context)
        params["dpi"] = UIUtils.getDpi(context).toString()

        // The alert response goes only to the caller's handler; nothing is stored here.
        HttpAgent.get("https://i.app-service.example/service/2/app_alert/", params, handler)
    }

    /**
     * success() does not call successCallBack directly but routes through saveSettings, so the
     * callback fires only after the values are stored.
     */
    class SettingsHandler(private val lifecycle: PageLifecycle?, val beginCallBack: () -> Unit, val successCallBack: (AppSettingsModel) -> Unit, val endCallBack: () -> Unit) : JsonResponseHandler<AppSettingsModel>() {
        override fun success(data: AppSettingsModel) {
            saveSettings(data)
        }

        override fun lifecycle(): PageLifecycle? {
            return lifecycle
        }

        override fun begin() {
            beginCallBack()
        }

        override fun end(result: IResult) {
            endCallBack()
        }

        private fun saveSettings(data: AppSettingsModel) {
            // All preference writes go through one editor and are committed by the single apply()
            // below; the AppSettingConsts setters update their values immediately instead.
            val editor = AppSettingManager.instance().preference.edit()
            AppSettingConsts.setAppImageHost(data.appImageHost)
            editor.putString("app_image_host", data.appImageHost)
            editor.putInt("long_image_share", data.longImageShare)
            editor.putInt("multi_photo_style", data.multiPhotoStyle)
            editor.putBoolean("app_rn_setting", data.rnOpen)
            editor.putInt("min_withdrawal", data.minWithdrawal)
            editor.putInt("dns_cache", data.dnsCache)
            editor.putInt("timeout_fix", data.timeoutFix)
            AppSettingConsts.setRedPacketVisible(data.redPacketVisible)
            editor.putBoolean("red_packet_visible", data.redPacketVisible)
            editor.putInt("default_main_page", data.defaultMainPage)
            editor.putString("photo_film_mini_program_id", data.photoFilmAppId)
            editor.putString("camera_photo_pose_mode", data.photoMode)
            editor.putString("search_default_words", data.searchDefaultWords)
            editor.putInt("verification_apply", data.verificationApply)
            editor.putInt("display_lorriren", data.displayLorriren)
            editor.putBoolean("user_medal_open", data.usrCameraOpen)
            editor.putString("filter_config_url", data.filterConfigUrl)
            editor.putInt("memory_category_type", data.memoryCategoryType)
            // The server sends an int flag, but it is stored as a boolean that is true only for
            // exactly 1, so 0, 2 or -1 all store false.
            editor.putBoolean("filter_author_auto_follow", data.filterAuthorAutoFollow == 1)
            editor.putBoolean("video_crbt_open", data.videoCrbtOpen)
            editor.putString("video_crbt_url", data.videoCrbtUrl)
            // The tab list is flattened into one string by PublishTabUtils; any reader must split
            // it using the same format.
            editor.putString("publish_tabs", PublishTabUtils.joinTabNames(data.publishTabs))
            editor.putString("publish_default_tab", data.publishDefaultTab)
            editor.putBoolean("share_need_review", data.shareNeedReview)
            editor.putInt("video_max_length", data.videoMaxLength)
            editor.putString("default_filter_tab", data.defaultFilterTab)
            editor.putBoolean("upload_image_with_ever_photo_id", data.uploadImageWithLorrirenId)
            editor.putInt("max_upload_image_count", data.maxUploadImageCount)
            editor.putBoolean("show_sync2tt_fun", data.showSyncToToutiaoFun)
            editor.putString("checkin_text", data.checkinText)
            AppSettingConsts.setMaxUploadImageCount(data.maxUploadImageCount)
            editor.apply()
            // Like filterAuthorAutoFollow, this int counts as true only when it equals 1, and it
            // runs after apply(), so it is the last setting updated before the callback.
            AppSettingConsts.setAddWallpaperWater(data.addWallpaperWater == 1)

            successCallBack(data)
        }
    }
}
