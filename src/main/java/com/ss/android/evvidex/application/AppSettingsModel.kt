/*
 * Holds app-wide settings read from JSON by Gson. Each @SerializedName gives the JSON key for its
 * field, and the field initializers are the values kept when a key is missing, because the class
 * can be built through its no-argument constructor. @JvmField exposes every property to Java as a
 * plain public field, and Serializable lets the whole object be passed as one serialized value.
 * memoryCategoryType holds one of the four levels defined in the companion object.
 */
package com.ss.android.evvidex.application

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable
import java.util.ArrayList
import kotlin.jvm.JvmField

@KeepClassAndMembers
class AppSettingsModel : Serializable {

    /**
     * Starts with a built-in host, so the field has a value even before any settings arrive.
     */
    @SerializedName("image_host")
    @JvmField
    var appImageHost = "photo.evvidex.com"

    @SerializedName("cdnDomain")
    @JvmField
    var cdnDomain = ""

    /**长图分享*/
    @SerializedName("longImageShare")
    @JvmField
    var longImageShare: Int = 0

    /**
     * The default of 500 is used when min_withdrawal is absent. Its unit is not stated here.
     */
    @SerializedName("min_withdrawal")
    @JvmField
    var minWithdrawal = 500

    @SerializedName("show_sync2tt")
    @JvmField
    var showSyncToToutiaoFun = false

    @SerializedName("video_crbt_open")
    @JvmField
    var videoCrbtOpen = false

    @SerializedName("video_crbt_url")
    @JvmField
    var videoCrbtUrl = ""

    /**
     * Defaults to 300 when video_max_length is not sent.
     */
    @SerializedName("video_max_length")
    @JvmField
    var videoMaxLength = 300

    @SerializedName("max_upload_image_count")
    @JvmField
    var maxUploadImageCount = 30

    @SerializedName("memory_category_type")
    @JvmField
    var memoryCategoryType: Int = HIGH_MEMORY

    @SerializedName("filter_config_url")
    @JvmField
    var filterConfigUrl = ""

    @SerializedName("filter_following")
    @JvmField
    var filterAuthorAutoFollow = 0

    @SerializedName("checkin_text")
    @JvmField
    var checkinText = ""

    /**
     * Stays null when channel_setting is absent, so readers must handle null.
     */
    @SerializedName("channel_setting")
    @JvmField
    var channelSetting: AppChannelSettingModel? = null

    /**
     * The short JSON key rn is mapped onto the longer Kotlin name rnOpen.
     */
    @SerializedName("rn")
    @JvmField
    var rnOpen: Boolean = false

    @SerializedName("verification_apply")
    @JvmField
    var verificationApply = 0

    @SerializedName("photo_film_app_id")
    @JvmField
    var photoFilmAppId = ""

    @SerializedName("display_lorriren")
    @JvmField
    var displayLorriren = 0

    @SerializedName("timeout_fix")
    @JvmField
    var timeoutFix: Int = 0

    @SerializedName("add_wallpaper_water")
    @JvmField
    var addWallpaperWater: Int = 0

    @SerializedName("dns_cache")
    @JvmField
    var dnsCache: Int = 0

    @SerializedName("upload_image_with_lorriren_id")
    @JvmField
    var uploadImageWithLorrirenId: Boolean = false

    @SerializedName("search_default_words")
    @JvmField
    var searchDefaultWords: String = ""

    /**
     * This JSON key is camelCase, unlike most keys here, and it must be spelled exactly this way
     * to match.
     */
    @SerializedName("defaultMainPage")
    @JvmField
    var defaultMainPage: Int = 0

    @SerializedName("default_filter_tab")
    @JvmField
    var defaultFilterTab: String = ""

    @SerializedName("publisher_default_tab")
    @JvmField
    var publishDefaultTab: String = "album"

    @SerializedName("ac_camera_open")
    @JvmField
    var usrCameraOpen = false

    @SerializedName("multiPhotoStyle")
    @JvmField
    var multiPhotoStyle: Int = 0

    @SerializedName("hb_visible")
    @JvmField
    var redPacketVisible = false

    @SerializedName("share_need_review")
    @JvmField
    var shareNeedReview = false

    /**
     * Stays null, not an empty list, when the server omits publisher_tabs.
     */
    @SerializedName("publisher_tabs")
    @JvmField
    var publishTabs:ArrayList<String>? = null

    /**
     * Kept as a String with default "0", so it compares against text, not an Int.
     */
    @SerializedName("photo_mode")
    @JvmField
    var photoMode: String = "0"

    @SerializedName("show_privacy_policy")
    @JvmField
    var show_privacy_policy : Int = 0

    /**
     * The levels run upward from TRIM_MEMORY at 0 to HIGH_MEMORY at 3. memoryCategoryType starts
     * at HIGH_MEMORY, which is 3.
     */
    companion object {
        const val TRIM_MEMORY = 0
        const val LOW_MEMORY = 1
        const val MID_MEMORY = 2
        const val HIGH_MEMORY = 3
    }

}
