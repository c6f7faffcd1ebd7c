/*
 * Keeps counters, timestamps and show flags for the app's prompts, serialized with Gson under the
 * listed JSON keys. Only the authorization prompt has logic: showAuthToToutiaoTips decides whether
 * it may appear, and updateShowAuthToToutiao records a showing. Its limit and once-a-day rule
 * therefore hold only if the update is called each time the prompt is shown.
 */
package com.ss.android.evvidex.common.app

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Calendar
import java.util.Date

import kotlin.jvm.JvmField

//各种弹框、提示的数据记录
class AppTipInfo: Serializable {
    //头条授权提示的显示次数
    @JvmField
    @SerializedName("show_auth_toutiao_count")
    var showAuthTouTiaoCount = 0
    //头条授权提示的上次显示时间
    @JvmField
    @SerializedName("show_auth_toutiao_time")
    var showAuthTouTiaoTime = 0L

    //点击PUSH开关的时间记录
    @JvmField
    @SerializedName("show_app_push_switch_hit")
    var showPushSwitchHit: Long = 0

    /**
     * Like the other flags it defaults to true; Gson builds the object through its no-argument
     * constructor, so a key absent from stored JSON keeps that default.
     */
    @JvmField
    @SerializedName("show_first_page_film")
    var showFirstPageFilm: Boolean = true

    //是否显示主页发布提示
    @JvmField
    @SerializedName("show_app_main_publish_tip")
    var showMainPublishTip: Boolean = true

    //是否显示创建音乐电影提示
    @JvmField
    @SerializedName("show_publish_create_music_film")
    var showCreateMusicFilmTip: Boolean = true

    @JvmField
    @SerializedName("show_user_self_red_packet_tip")
    var showUserPageRedPacketTip: Boolean = true

    @JvmField
    @SerializedName("show_filter_set_all_photo")
    var showSetFilterForAllPhoto: Boolean = true

    @JvmField
    @SerializedName("show_user_agreement")
    var showUserAgreement: Boolean = true

    @JvmField
    @SerializedName("show_privacy_agreement")
    var showPrivacyAgreement: Boolean = true

    @JvmField
    @SerializedName("show_auth_sync_to_toutiao_dot")
    var showAuthSyncToToutiaoDot: Boolean = true

    /**
     * 我的页-是否显示获奖徽章
     */
    @JvmField
    @SerializedName("show_mine_medal")
    var showMineMedal: Boolean = true

    /**
     * 水彩分享-是否显示分享到抖音
     */
    @JvmField
    @SerializedName("show_water_color_share_dy")
    var showWaterColorShareDy = true


    /**
     * Checks in order: the stored time is not negative, there have been fewer than three showings,
     * the setting is enabled, and the current local calendar day is later than the last one.
     */
    fun showAuthToToutiaoTips(): Boolean {
        // Counts 0, 1 and 2 pass, so after the third update the prompt never shows again.
        if (showAuthTouTiaoTime < 0 || showAuthTouTiaoCount > 2) {
            return false
        }

        if (!AppSettingManager.showSyncToToutiaoFun) {
            return false
        }

        val last = Date(showAuthTouTiaoTime)
        val lastCal = Calendar.getInstance()
        lastCal.time = last

        val current = Date(System.currentTimeMillis())
        val curCal = Calendar.getInstance()
        curCal.time = current
        // Example: last shown at 23:50 on day 100 and now 00:10 on day 101 gives true, while any
        // time on day 100 gives false; the initial time 0 lies decades back, so a first check
        // passes.
        if (curCal.get(Calendar.ERA) >= lastCal.get(Calendar.ERA) &&
            (curCal.get(Calendar.YEAR) > lastCal.get(Calendar.YEAR) ||
                curCal.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR) &&
                curCal.get(Calendar.DAY_OF_YEAR) > lastCal.get(Calendar.DAY_OF_YEAR))
        ) {
            return true
        }
        return false
    }

    fun updateShowAuthToToutiao() {
        showAuthTouTiaoTime = System.currentTimeMillis()
        showAuthTouTiaoCount++
    }
}
