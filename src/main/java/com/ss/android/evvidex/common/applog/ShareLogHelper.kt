/*
 * Builds and sends analytics events about sharing. Every public share-click method fixes a content
 * type and share type for one kind of content, then forwards to one private builder. That builder
 * fills a JSON object and sends it as a "share_action" event through logV3 from BaseLogHelper.
 * shareResult sends a separate "share_result" event with the outcome. The object declares no
 * mutable state of its own, and a JSONException is caught and ignored, so the event is still sent
 * with whatever fields were put before the failure.
 */
package com.ss.android.evvidex.common.applog

import com.ss.android.evvidex.common.app.AccountManager
import org.json.JSONException
import org.json.JSONObject

/**
 * 分享事件上报
 */
object ShareLogHelper : BaseLogHelper() {

    /**
     * Values for the popup_reason field of share_action; they reach the builder through the
     * popupReason parameters.
     */
    const val POPUP_REASON_FILTER = "filter"
    const val POPUP_REASON_ICON = "icon"
    const val POPUP_REASON_WALLPAPER = "wallpaper"
    const val POPUP_REASON_ACHIEVEMENT = "achievement"
    const val POPUP_REASON_RELEASE = "release"

    fun clickShareActionForPost(contentId: String, contentType: String, sharePlatform: String, current_page: String) {
        clickShareAction(contentId, contentType, "link", sharePlatform, current_page)
    }

    fun clickShareActionForVideo(contentId: String, sharePlatform: String, current_page: String) {
        clickShareAction(contentId, "video", "link", sharePlatform, current_page)
    }

    /**
     * Sky shares carry no content id, and the empty string makes the builder leave content_id out.
     */
    fun clickShareActionForSky(sharePlatform: String, current_page: String) {
        clickShareAction("", "sky", "link", sharePlatform, current_page)
    }

    /**
     * Content type is "me" only when someone is logged in and the shared user id equals the
     * current account's id; otherwise it is "user", including when logged out. Example: logged in
     * as "42", sharing contentId "42" gives "me", while sharing "7" gives "user".
     */
    fun clickShareActionForUserLink(contentId: String, sharePlatform: String, current_page: String, popupReason: String = "") {
        clickShareAction(contentId,
                if (AccountManager.isLogin && AccountManager.userId == contentId) "me" else "user",
                "link", sharePlatform, current_page, popupReason)
    }

    /**
     * Same me/user choice as the link variant, but with share_type "image".
     */
    fun clickShareActionForUserImage(contentId: String, sharePlatform: String, current_page: String, popupReason: String = "") {
        clickShareAction(contentId,
                if (AccountManager.isLogin && AccountManager.userId == contentId) "me" else "user",
                "image", sharePlatform, current_page, popupReason)
    }

    fun clickShareActionForEvent(contentId: String, sharePlatform: String, current_page: String) {
        clickShareAction(contentId, "event", "link", sharePlatform, current_page)
    }

    fun clickShareActionForTag(contentId: String, sharePlatform: String, current_page: String) {
        clickShareAction(contentId, "tag", "link", sharePlatform, current_page)
    }

    fun clickShareActionForFilm(contentId: String, sharePlatform: String, current_page: String, popupReason: String = "") {
        // Films are reported with content type "music_album" from
        // SHARE_RESULT_CONTENT_TYPE_ORIGIN_MUSIC.
        clickShareAction(contentId, SHARE_RESULT_CONTENT_TYPE_ORIGIN_MUSIC, "link", sharePlatform, current_page, popupReason)
    }

    /**
     * No content id is passed, so content_id is left out; here the caller chooses share_type
     * instead of the fixed "link".
     */
    fun clickShareActionForWebPage(sharePlatform: String, shareType: String, current_page: String) {
        clickShareAction("", "web", shareType, sharePlatform, current_page)
    }

    fun clickShareActionForPhoto(contentId: String, sharePlatform: String, current_page: String, popupReason: String = "") {
        clickShareAction(contentId, "photo", "link", sharePlatform, current_page, popupReason)
    }

    /**
     * Like clickShareActionForPhoto, but share_type is "image" and popupReason has no default.
     */
    fun clickShareActionForLocalPhoto(contentId: String, sharePlatform: String, current_page: String, popupReason: String) {
        clickShareAction(contentId, "photo", "image", sharePlatform, current_page, popupReason)
    }

    @JvmStatic
    fun clickShareActionForTagByCode(current_page: String, sharePlatform: String, tagId: String?, tagName: String?) {
        clickShareAction("", "tag", "code", sharePlatform, current_page, tagId = tagId, tagName = tagName)
    }

    /**
     * Overloads the three-argument clickShareActionForTag, which puts the id into content_id. This
     * version sends tag_id/tag_name instead, with no content_id.
     */
    @JvmStatic
    fun clickShareActionForTag(current_page: String, sharePlatform: String, tagId: String?, tagName: String?) {
        clickShareAction("", "tag", "link", sharePlatform, current_page, tagId = tagId, tagName = tagName)
    }

    fun clickShareActionForBeatVideo(currentPage: String, sharePlatform: String, contentId: String) {
        clickShareAction(contentId, SHARE_RESULT_CONTENT_TYPE_BEAT_VIDEO, "link", sharePlatform, currentPage)
    }

    /**
     * Builds the share_action payload. content_id is included only when non-empty, popup_reason is
     * always included, and tag_id/tag_name are included only when non-null and non-empty.
     */
    private fun clickShareAction(contentId: String,
                                 contentType: String,
                                 shareType: String,
                                 sharePlatform: String,
                                 current_page: String,
                                 popupReason: String = "",
                                 tagId: String? = "",
                                 tagName: String? = ""
    ) {
        val data = JSONObject()
        try {
            // An empty id leaves the key out entirely, so no "content_id": "" is ever sent.
            if (contentId.isNotEmpty()) {
                data.put("content_id", contentId)
            }
            data.put("content_type", contentType)
            data.put("share_type", shareType)
            data.put("share_platform", sharePlatform)
            data.put("current_page", current_page)
            // Sent even when empty, because the default popupReason is "".
            data.put("popup_reason", popupReason)
            // The null-safe check treats null the same as empty, so a null tag value is skipped.
            if (tagId?.isNotEmpty() == true) {
                data.put("tag_id", tagId)
            }
            if (tagName?.isNotEmpty() == true) {
                data.put("tag_name", tagName)
            }
        } catch (e: JSONException) {
        }

        // Runs after the catch, so a partially filled object is still logged.
        logV3("share_action", data)
    }

    //event_name: share_result
    //埋点属性	变量数据	属性描述
    //is_success	Y/N	是否分享成功
    //share_platform		分享渠道
    //content_type		分享内容类型
    //error_reason	默认空	失败原因
    fun shareResult(success: Boolean, sharePlatform: String, contentType: String, errorReason: String? = "") {
        val data = JSONObject()
        try {
            // Success is sent as the strings "Y"/"N", not as a JSON boolean.
            data.put("is_success", if (success) "Y" else "N")
            data.put("share_platform", sharePlatform)
            data.put("content_type", contentType)
            // error_reason appears only for a non-null, non-empty reason, so the default call
            // carries none.
            if (errorReason?.isNotEmpty() == true) {
                data.put("error_reason", errorReason)
            }
        } catch (e: JSONException) {
        }

        logV3("share_result", data)
    }

    /**
     * Also used as share_action content types by the film and beat-video methods above.
     */
    const val SHARE_RESULT_CONTENT_TYPE_ORIGIN_MUSIC = "music_album"
    const val SHARE_RESULT_CONTENT_TYPE_BEAT_VIDEO = "beatvideo"

}
