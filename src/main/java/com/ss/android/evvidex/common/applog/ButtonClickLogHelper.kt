/*
 * Builds "click_btn" analytics events for button taps across the app. Each helper fixes a
 * click_btn_position value and, where it applies, a content type or content id, then calls
 * buttonClick. buttonClick puts only the non-blank fields into a JSONObject and passes it to logV3
 * from BaseLogHelper. Helpers marked @JvmStatic can be called on the class from Java; the others
 * need the INSTANCE field.
 */
package com.ss.android.evvidex.common.applog

import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard

import org.json.JSONException
import org.json.JSONObject

object ButtonClickLogHelper : BaseLogHelper() {

    /**
     * Position strings of the same kind the helpers pass as click_btn_position.
     * clickEnterVerifyApply takes its position from the caller, so these can be passed there.
     */
    const val VERIFY_POSITION_SETTING = "page_setting_certification"
    const val VERIFY_POSITION_USER = "page_user_certification"

    @JvmStatic
    fun clickEventSubmitForEvent(contentId: String?, currentPage: String?, enterFrom: String?) {
        // A null contentId drops the whole event. buttonClick, by contrast, would only leave the
        // content_id key out.
        contentId?.let {
            this.buttonClick(position = "event_submit", contentType = "event", contentId = it, currentPage = currentPage, enterFrom = enterFrom)
        }
    }

    @JvmStatic
    fun clickEventSubmitForVideoEvent(contentId: String?, currentPage: String?, enterFrom: String?) {
        contentId?.let {
            this.buttonClick(position = "event_video_submit", contentType = "event", contentId = it, currentPage = currentPage, enterFrom = enterFrom)
        }
    }

    @JvmStatic
    fun clickRedPacket(state: Int, currentPage: String?, enterFrom: String?) {
        // The initial value is overwritten in every branch. State 0 gives task_no, 1 gives
        // task_yes, and any other value, such as 2 or -1, gives task_close.
        var position = "task_no"
        if (state == 0) {
            position = "task_no"
        } else if (state == 1) {
            position = "task_yes"
        } else {
            position = "task_close"
        }
        this.buttonClick(position = position, currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickBindPhone(isBind: Boolean, currentPage: String?, enterFrom: String?) {
        var position = if (isBind) "click_bind" else "click_later"
        this.buttonClick(position = position, currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickCopyLinkForPostCard(postCard: PostCard?, currentPage: String?, enterFrom: String?) {
        postCard?.let {
            // A null postCard logs nothing. content_type is "text" only for text posts; the other
            // PostCard helpers always send "photo".
            this.buttonClick(position = "copy_link", contentType = (if (it.isPostText) "text" else "photo"), contentId = it.post_id, currentPage = currentPage, enterFrom = enterFrom)
        }
    }

    @JvmStatic
    fun clickSameWorkForPostCard(postCard: PostCard?, currentPage: String?, enterFrom: String?) {
        postCard?.let {
            this.buttonClick(position = "samework", contentType = "photo", contentId = it.post_id, currentPage = currentPage, enterFrom = enterFrom)
        }
    }

    @JvmStatic
    fun clickSameUserForPostCard(postCard: PostCard?, currentPage: String?, enterFrom: String?) {
        postCard?.let {
            this.buttonClick(position = "same_user_work", contentType = "photo", contentId = it.post_id, currentPage = currentPage, enterFrom = enterFrom)
        }
    }

    @JvmStatic
    fun clickMoreSameWorks(currentPage: String?, enterFrom: String?) {
        this.buttonClick(position = "more_sameworks", currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickMoreSameUsers(currentPage: String?, enterFrom: String?) {
        this.buttonClick(position = "more_same_user_work", currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickMoreWallpaper(currentPage: String?, enterFrom: String?) {
        this.buttonClick(position = "recommend_more_wallpaper", currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickCopyLinkForVideo(videoCard: VideoCard, currentPage: String?, enterFrom: String?) {
        // videoCard is non-null here, so this event is always sent. It carries content_type
        // "video" and the card's vid as content_id.
        this.buttonClick(position = "copy_link", contentType = "video", contentId = videoCard.vid, currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickClickProblem(currentPage: String?, enterFrom: String?) {
        this.buttonClick(position = "click_problem", currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickClickMoreTags(currentPage: String?, enterFrom: String?) {
        this.buttonClick(position = "more_tags", currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickPrivacyConfirm(currentPage: String?) {
        this.buttonClick(position = "privacy_confirm", currentPage = currentPage)
    }

    @JvmStatic
    fun clickPhotoSell(currentPage: String?, enterFrom: String?) {
        this.buttonClick(position = "search_photo_sell", currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickEnterPageEdit(currentPage: String?, enterFrom: String?) {
        this.buttonClick(position = "enter_page_edit", currentPage = currentPage, enterFrom = enterFrom)
    }

    @JvmStatic
    fun clickEnterFreeDataFlow() {
        // Empty strings count as blank in buttonClick, so this sends only click_btn_position
        // "free_data", with no content keys.
        this.buttonClick(position = "free_data", contentId = "", contentType = "")
    }

    @JvmStatic
    fun clickEnterVerifyApply(position: String, currentPage: String, enterFrom: String) {
        this.buttonClick(position = position, currentPage = currentPage, enterFrom = enterFrom)
    }

    fun clickLorrirenEntry(isBindPhone: Boolean, isBindLorriren: Boolean) {
        // When isBindLorriren is true, bindType is empty and is_bindphone is left out. Otherwise
        // it is "Y" or "N" from isBindPhone.
        var bindType = if (isBindLorriren) "" else (if (isBindPhone) "Y" else "N")
        // With isBindLorriren true, the empty bindType fails the isBlank check, so the event
        // carries no is_bindphone key.
        this.buttonClick(position = "cloud_album", bindType = bindType)
    }

    fun clickLorrirenConfirmBind(currentPage: String?) {
        this.buttonClick(position = "confirm_bind_phone", currentPage = currentPage)
    }

    fun clickLorrirenConfirmAuthorize() {
        this.buttonClick(position = "cloudalbum_confirm_authorization")
    }

    fun clickLorrirenConfirmAuthorizeDialog() {
        this.buttonClick(position = "cloudalbum_confirm_account")
    }

    fun clickLorrirenDetailDelete(currentPage: String?) {
        this.buttonClick(position = "cloudalbum_delete", currentPage = currentPage)
    }

    fun clickLorrirenDetailDownload(currentPage: String?) {
        this.buttonClick(position = "cloudalbum_download", currentPage = currentPage)
    }

    fun clickLorrirenGenerateFilm(currentPage: String?, photoCount: Int) {
        // photo_count is sent for any count of 0 or more, so an empty selection still reports 0.
        this.buttonClick(position = "cloudalbum_edit", currentPage = currentPage, photoCount = photoCount)
    }

    fun clickLorrirenDetailShare(currentPage: String?) {
        this.buttonClick(position = "cloudalbum_share", currentPage = currentPage)
    }

    fun clickLorrirenDetailGoRelease(currentPage: String?) {
        this.buttonClick(position = "enter_release", currentPage = currentPage)
    }

    @JvmStatic
    fun clickShareTag(currentPage: String?, tagId: String?, tagName: String?) {
        this.buttonClick(position = "share", currentPage = currentPage, tagId = tagId, tagName = tagName)
    }

    @JvmStatic
    fun clickEditCircle(currentPage: String?, tagId: String?, tagName: String?) {
        this.buttonClick(position = "circle_edit", currentPage = currentPage, tagId = tagId, tagName = tagName)
    }

    fun clickPostPicToCircle(currentPage: String?, tagId: String?, tagName: String?) {
        this.buttonClick(position = "useles_pub", currentPage = currentPage, tagId = tagId, tagName = tagName)
    }

    @JvmStatic
    fun clickRecommendCircleAll(currentPage: String?, clickPosition: String) {
        this.buttonClick(position = clickPosition, currentPage = currentPage)
    }

    @JvmStatic
    fun clickViewMoreCircleAll(currentPage: String?, clickBtnCirclePosition: String?) {
        // An empty position leaves out click_btn_position, so this event is told apart only by
        // click_btn_circle_position. clickToast builds the same event.
        this.buttonClick(position = "", currentPage = currentPage, clickBtnCirclePosition = clickBtnCirclePosition)
    }

    @JvmStatic
    fun clickFollowCircle(currentPage: String?, action: String?) {
        this.buttonClick(position = "", currentPage = currentPage, action = action)
    }

    @JvmStatic
    fun clickFeedComment(currentPage: String?, enterFrom: String?) {
        // Like the other empty-position helpers, this sends no click_btn_position. The fixed
        // action "comment" marks the event instead.
        this.buttonClick(position = "", currentPage = currentPage, enterFrom = enterFrom, action = "comment")
    }

    @JvmStatic
    fun clickFace(position: String) {
        // The emoji key is checked with isNullOrEmpty rather than isNullOrBlank. A whitespace-only
        // position such as " " is therefore still sent.
        this.buttonClick(position = "", clickBtnEmojiPosition = position)
    }

    @JvmStatic
    fun clickToast(currentPage: String?, clickBtnCirclePosition: String?) {
        this.buttonClick(position = "", currentPage = currentPage, clickBtnCirclePosition = clickBtnCirclePosition)
    }

    /**
     * Each field is added only when it has content, so the "" defaults leave keys out. photoCount
     * uses -1 for "absent", since 0 is a real count.
     */
    fun buttonClick(contentId: String? = "", contentType: String? = "", position: String = ""
                             , currentPage: String? = "", enterFrom: String? = ""
                             , photoCount: Int = -1, bindType: String = "", userId: String? = ""
                             , tagId: String? = "", tagName: String? = ""
                             , clickBtnCirclePosition: String? = "", action: String? = "", clickBtnEmojiPosition: String? = ""
                             , categoryName: String? = "", clickType: String? = "") {
        // A fresh object per call, so no fields carry over between events. For example,
        // buttonClick(position = "copy_link", contentId = null, currentPage = "home") yields
        // {"click_btn_position":"copy_link","current_page":"home"}.
        val jsonObject = JSONObject()
        try {
            if (!contentId.isNullOrBlank()) {
                jsonObject.put("content_id", contentId)
            }
            if (!contentType.isNullOrBlank()) {
                jsonObject.put("content_type", contentType)
            }
            if (position.isNotBlank()) {
                jsonObject.put("click_btn_position", position)
            }
            if (!currentPage.isNullOrBlank()) {
                jsonObject.put("current_page", currentPage)
            }
            if (!enterFrom.isNullOrBlank()) {
                jsonObject.put("enter_from", enterFrom)
            }
            if (photoCount >= 0) {
                jsonObject.put("photo_count", photoCount)
            }
            // bindType is non-nullable, so a plain isBlank check is enough here.
            if (!bindType.isBlank()) {
                jsonObject.put("is_bindphone", bindType)
            }
            if (!userId.isNullOrBlank()) {
                jsonObject.put("user_id", userId)
            }
            if (!tagId.isNullOrBlank()) {
                jsonObject.put("tag_id", tagId)
            }
            if (!tagName.isNullOrBlank()) {
                jsonObject.put("tag_name", tagName)
            }
            if (!clickBtnCirclePosition.isNullOrBlank()) {
                jsonObject.put("click_btn_circle_position", clickBtnCirclePosition)
            }
            if (!action.isNullOrBlank()) {
                jsonObject.put("action", action)
            }
            if (!clickBtnEmojiPosition.isNullOrEmpty()) {
                jsonObject.put("click_btn_emoji_position", clickBtnEmojiPosition)
            }
            if (!categoryName.isNullOrBlank()) {
                jsonObject.put("category_name", categoryName)
            }
            if (!clickType.isNullOrBlank()) {
                jsonObject.put("click_type", clickType)
            }
        } catch (ignored: JSONException) {
        }
        // Runs even after a JSONException in the block above. The event is then sent with whatever
        // fields were put before the failure.
        logV3("click_btn", jsonObject)
    }
}
