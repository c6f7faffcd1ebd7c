/*
 * Builds analytics payloads for the content-creation and publishing flow and passes each one to
 * logV3 under an event name. Most public methods are thin wrappers over creationFunnelEvent. Each
 * wrapper fixes a click_position and a content type and forwards counts and flags. The rest go
 * through small private builders or build their own JSONObject for photo_edit, select_filter,
 * check_release, release_fail_operation, new_music_album and beatvideo_click. Many optional fields
 * are left out of the payload when they are null or empty, or, for counts, negative. The only
 * mutable state is enterPublishSourcePage, and only enterRelease writes it.
 */
package com.ss.android.evvidex.common.applog

import com.ss.android.evvidex.common.app.AccountManager
import org.json.JSONException
import org.json.JSONObject

object PublishLogHelper : BaseLogHelper() {

    /**
     * Page that last opened the release step, as passed to enterRelease; a null page is stored as
     * an empty string.
     */
    var enterPublishSourcePage = ""

    @JvmStatic
    fun enterVideoPreview(currentPage:String?){
        creationFunnelEvent(currentPage, "into_detail", CONTENT_TYPE_VIDEO)
    }

    fun enterPhotoPreviewCommon(currentPage:String?){
        creationFunnelEvent(currentPage, "into_detail", CONTENT_TYPE_PHOTO)
    }

    fun enterPhotoPreviewBeatVideo(currentPage:String?){
        creationFunnelEvent(currentPage, "into_detail", CONTENT_TYPE_BEAT_VIDEO)
    }

    fun enterBeatVideoPreviewVideo(currentPage:String?,photoCount: Int){
        // Logs click_sure with the beat-video content type and the photo count. Passing false
        // writes is_history_submit as "N" instead of leaving it out.
        creationFunnelEvent(currentPage, "click_sure", CONTENT_TYPE_BEAT_VIDEO,photoCount, false)
    }

    @JvmStatic
    fun enterVideoRelease(currentPage:String?){
        // No count or history flag is passed, so this payload has neither photo_count nor
        // is_history_submit.
        creationFunnelEvent(currentPage, "click_sure", CONTENT_TYPE_VIDEO)
    }
    @JvmStatic
    fun showVideoToRelease(currentPage:String?){
        // Unlike enterVideoRelease, this passes an explicit 0 and false, so the payload carries
        // photo_count 0 and is_history_submit "N".
        creationFunnelEvent(currentPage, "show_to_release",CONTENT_TYPE_VIDEO, 0, false)
    }
    @JvmStatic
    fun videoRelease(currentPage:String?){
        creationFunnelEvent(currentPage, "video_release",CONTENT_TYPE_VIDEO, 0, false)
    }



    @JvmStatic
    fun enterRelease(
        currentPage:String?,
        contentType: String = "",
        photoCount: Int = 0,
        isHistorySubmit: Boolean = false
    ) {
        // Recorded before logging, so the source page is stored even if the payload cannot be
        // built.
        enterPublishSourcePage = currentPage ?: ""
        // contentType defaults to empty, which creationFunnelEvent drops, so callers that omit it
        // log no content_type.
        creationFunnelEvent(currentPage, "enter_release", contentType, photoCount, isHistorySubmit)
    }

    fun enterDynamicCloud(currentPage:String?) {
        creationFunnelEvent(currentPage, "dynamic_could", CONTENT_TYPE_DYNAMIC_FILTER)
    }

    fun enterBeatVideoRelease(currentPage:String?,photoCount: Int){
        creationFunnelEvent(currentPage, "enter_beatvideo_release",CONTENT_TYPE_BEAT_VIDEO, photoCount, false)
    }

    fun beatVideoRelease(currentPage:String?,photoCount: Int){
        creationFunnelEvent(currentPage, "beatvideo_release",CONTENT_TYPE_BEAT_VIDEO, photoCount, false)
    }

    fun enterShot(currentPage:String?) {
        creationFunnelEvent(currentPage, "enter_shot", CONTENT_TYPE_PHOTO, 0, false)
    }

    //进入美化
    @JvmStatic
    fun enterFilter(
        currentPage:String?,
        photoCount: Int = 0,
        isHistorySubmit: Boolean = false,
        useCamera: Boolean? = false
    ) {
        // useCamera defaults to false and so logs use_shot "N"; only an explicit null leaves
        // use_shot out.
        creationFunnelEvent(currentPage, "click_sure", CONTENT_TYPE_PHOTO, photoCount, isHistorySubmit, useCamera = useCamera)
    }

    fun enterBeatMusic(photoCount: Int = 0) {
        // No page is given, so this payload has no current_page key.
        creationFunnelEvent("", "new_enter_edit", CONTENT_TYPE_PHOTO, photoCount, false)
    }

    fun enterChooseContentType(enterFrom:String?,contentType: String) {
        // enterFrom is forwarded by name; a null or empty value writes no enter_from key.
        creationFunnelEvent("", "choose_content_type", contentType,enterFrom = enterFrom)
    }

    /**
     * [isHistorySubmit] 是否是历史提交
     * [pTryFilter] 是否尝试过滤镜
     * [pUserFilter] 是否使用过滤镜
     * [clickAdjustment] 是否点击调节
     * [useAdjustment] 是否使用调节
     */
    @JvmStatic
    fun enterEdit(
        currentPage:String?,
        photoCount: Int = 0,
        isHistorySubmit: Boolean = false,
        pTryFilter: Boolean? = null,
        pUserFilter: Boolean? = null,
        clickAdjustment: Boolean? = null,
        useAdjustment: Boolean? = null
    ) {
        // The filter flags are turned into "Y"/"N" strings here, and null stays null so
        // click_filter and use_filter are skipped. The adjustment flags stay Booleans and are
        // converted inside creationFunnelEvent.
        val tryFilter = pTryFilter?.let { if (it) "Y" else "N" }
        val userFilter = pUserFilter?.let { if (it) "Y" else "N" }
        // An empty page is sent in place of currentPage, so no current_page key is written.
        creationFunnelEvent("", "enter_edit", CONTENT_TYPE_PHOTO, photoCount, isHistorySubmit, tryFilter, userFilter,clickAdjustment = clickAdjustment, useAdjustment = useAdjustment)
    }

    @JvmStatic
    fun enterMusic(
        currentPage:String?,
        photoCount: Int = 0,
        isHistorySubmit: Boolean = false,
        pTryFilter: Boolean? = null,
        pUserFilter: Boolean? = null,
        clickAdjustment: Boolean? = null,
        useAdjustment: Boolean? = null
    ) {
        val tryFilter = pTryFilter?.let { if (it) "Y" else "N" }
        val userFilter = pUserFilter?.let { if (it) "Y" else "N" }
        // Same payload shape as enterEdit, differing only in click_position.
        creationFunnelEvent("", "enter_music", CONTENT_TYPE_PHOTO, photoCount, isHistorySubmit, tryFilter, userFilter,clickAdjustment = clickAdjustment, useAdjustment = useAdjustment)
    }

    @JvmStatic
    fun clickRelease(
        currentPage:String?,
        photoCount: Int = 0,
        isHistorySubmit: Boolean = true,
        pUseFilter: Boolean? = null,
        useCamera: Boolean? = null,
        newMusicAlbum: Boolean? = false
    ) {
        // isHistorySubmit defaults to true here, unlike the other wrappers, and it is non-null, so
        // it is always written. newMusicAlbum defaults to false, so new_music_album "N" is written
        // unless null is passed.
        val useFilter = pUseFilter?.let { if (it) "Y" else "N" }
        creationFunnelEvent("", "release", CONTENT_TYPE_PHOTO, photoCount, isHistorySubmit, useFilter = useFilter, useCamera = useCamera, newMusicAlbum = newMusicAlbum)
    }

    /**
     * 投稿流程
     * 点击加号，添加照片
     */
    @JvmStatic
    fun clickAddPhoto(isEdit: Boolean) {
        // Reads userId from AccountManager directly, whereas the funnel and release-fail events
        // use AccountManager.instance().userId.
        photoEditEvent("add", AccountManager.userId, isEdit)
    }

    /**
     * 投稿流程
     * 点击减号，删除照片
     */
    @JvmStatic
    fun clickReducePhoto(isEdit: Boolean = false) {
        photoEditEvent("reduce", AccountManager.userId, isEdit)
    }

    /**
     * 投稿流程
     * 点击图片，更换照片
     */
    @JvmStatic
    fun clickChangePhoto(isEdit: Boolean) {
        photoEditEvent("change", AccountManager.userId, isEdit)
    }

    /**
     * 投稿流程
     * 选择美化滤镜
     */
    @JvmStatic
    fun selectedFilter(filterName: String?, filterLevel: Int) {
        selectFilterEvent(filterName, filterLevel)
    }

    /**
     * 检测投稿参数成功
     */
    @JvmStatic
    fun checkReleaseParamsSuccess() {
        checkReleaseParams(true)
    }

    /**
     * 检测投稿参数失败
     * @param failCause 失败原因，为空时记为 unknown
     */
    @JvmStatic
    fun checkReleaseParamsFail(failCause: String?) {
        // A null cause becomes an empty string, which checkReleaseParams then records as
        // "unknown".
        checkReleaseParams(false, failCause?:"")
    }

    //发布流程埋点通用方法
    private fun creationFunnelEvent(
        currentPage:String?,
        clickPosition: String,
        contentType: String? = null,
        photoCount: Int = -1,
        isHistorySubmit: Boolean? = null,
        tryFilter: String? = null,
        useFilter: String? = null,
        useCamera: Boolean? = null,
        clickAdjustment: Boolean? = null,
        useAdjustment: Boolean? = null,
        newMusicAlbum: Boolean? = null,
        enterFrom: String? = ""
    ) {
        // Every payload has click_position and user_id, and each other key is added only when its
        // argument is present. Booleans are written as "Y"/"N" strings. photoCount uses -1 as its
        // absent marker, so enterVideoRelease, which passes no count, omits photo_count, while
        // showVideoToRelease, which passes 0, writes photo_count 0.
        val jsonObject = JSONObject()
        try {
            if (!currentPage.isNullOrEmpty()) {
                jsonObject.put("current_page", currentPage)
            }
            jsonObject.put("click_position", clickPosition)
            jsonObject.put("user_id", AccountManager.instance().userId)
            if (photoCount >= 0) {
                jsonObject.put("photo_count", photoCount)
            }
            if (isHistorySubmit != null) {
                jsonObject.put("is_history_submit", if (isHistorySubmit) "Y" else "N")
            }
            if (!tryFilter.isNullOrEmpty()) {
                jsonObject.put("click_filter", tryFilter)
            }
            if (!useFilter.isNullOrEmpty()) {
                jsonObject.put("use_filter", useFilter)
            }
            if (useCamera != null) {
                jsonObject.put("use_shot", if (useCamera) "Y" else "N")
            }
            if (clickAdjustment != null) {
                jsonObject.put("click_adjustment", if (clickAdjustment) "Y" else "N")
            }
            if (useAdjustment != null) {
                jsonObject.put("use_adjustment", if (useAdjustment) "Y" else "N")
            }
            if (newMusicAlbum != null) {
                jsonObject.put("new_music_album", if (newMusicAlbum) "Y" else "N")
            }
            if (!contentType.isNullOrEmpty()) {
                jsonObject.put("content_type", contentType)
            }
            if (!enterFrom.isNullOrEmpty()) {
                jsonObject.put("enter_from", enterFrom)
            }
        } catch (ignored: JSONException) {
        }
        // A JSONException is swallowed, so the event is still logged with whatever keys were put
        // before the failure.
        logV3("creation_funnel", jsonObject)
    }

    //投稿流程——点击加照片按钮，删除图片按钮，更换图片
    private fun photoEditEvent(clickType: String, userId: String, isEdit: Boolean) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("click_type", clickType)
            // An empty userId is left out instead of being sent as an empty value.
            if (userId.isNotEmpty()) {
                jsonObject.put("user_id", userId)
            }
            // The isEdit flag chooses between the edit_release and direct_release values.
            jsonObject.put("release_type", if (isEdit) "edit_release" else "direct_release")
        } catch (ignored: JSONException) {
        }
        logV3("photo_edit", jsonObject)
    }

    //美化选择滤镜
    private fun selectFilterEvent(filterName: String?, filterLevel: Int) {
        val jsonObject = JSONObject()
        try {
            if (!filterName.isNullOrEmpty()) {
                jsonObject.put("filter_type", filterName)
            }
            // filter_level is always written, even when the filter name is missing.
            jsonObject.put("filter_level", filterLevel)
        } catch (ignored: JSONException) {
        }
        logV3("select_filter", jsonObject)
    }

    /**
     * 检测投稿参数结果，失败时记录失败原因
     */
    private fun checkReleaseParams(isSuccess: Boolean, failCause: String = "") {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("success_is", if (isSuccess) "Y" else "N")
            if(!isSuccess) {
                // Only a failure carries fail_cause. For example, checkReleaseParamsFail(null)
                // logs success_is "N" with fail_cause "unknown", while the success call logs only
                // success_is "Y".
                jsonObject.put("fail_cause", if (failCause.isEmpty()) "unknown" else failCause)
            }
        } catch (ignored: JSONException) {
        }
        logV3("check_release", jsonObject)
    }

    /**
     * Named values for the clickPos argument of releaseFailOperation.
     */
    const val RELEASE_FAIL_RE_UPLOAD = "re_upload"
    const val RELEASE_FAIL_CLOSE = "close"

    /**
     * 发帖失败时，用户操作（重新投稿，或者关闭）
     * @param contentType  photo  beatvideo  video
     */
    fun releaseFailOperation(contentType: String, clickPos: String) {
        // All three keys are written unconditionally, even when a value is empty.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("click_position", clickPos)
            jsonObject.put("user_id", AccountManager.instance().userId)
            jsonObject.put("content_type", contentType)
        } catch (ignored: JSONException) {}
        logV3("release_fail_operation", jsonObject)
    }

    fun newMusicAlbum(action: String, clickPosition: String = "", musicId: String = "", photoCount: Int = -1) {
        // Follows the same omission rules as creationFunnelEvent: empty strings and a negative
        // photoCount are dropped, and only action is always written.
        val jsonObject = JSONObject()
        try {
            if(clickPosition.isNotEmpty()) {
                jsonObject.put("click_position", clickPosition)
            }
            jsonObject.put("action", action)
            if(musicId.isNotEmpty()) {
                jsonObject.put("bgm_id", musicId)
            }
            if(photoCount >= 0) {
                jsonObject.put("photo_count", photoCount)
            }
        } catch (ignored: JSONException) {}
        logV3("new_music_album", jsonObject)
    }

    fun beatVideoClick(clickPosition: String) {
        val jsonObject = JSONObject()
        try {
            // An empty position is dropped, so the event can be logged with an empty payload.
            if(clickPosition.isNotEmpty()) {
                jsonObject.put("click_position", clickPosition)
            }
        } catch (ignored: JSONException) {}
        logV3("beatvideo_click", jsonObject)
    }

    /**
     * content_type values passed by the wrappers above; they are also accepted as free strings by
     * enterRelease and enterChooseContentType.
     */
    const val CONTENT_TYPE_PHOTO = "photo"
    const val CONTENT_TYPE_DYNAMIC_FILTER = "dynamic_filter"
    const val CONTENT_TYPE_VIDEO = "video"
    const val CONTENT_TYPE_BEAT_VIDEO = "beatvideo"

    const val BEAT_VIDEO_CLICK_POSITION_CHANGE_MUSIC = "change_music"
    const val BEAT_VIDEO_CLICK_POSITION_START_MAKE = "start_make"
    const val BEAT_VIDEO_CLICK_POSITION_MORE_MUSIC = "select_more_music"

    const val NEW_MUSIC_ALBUM_POSITION_PHOTO = "photo"
    const val NEW_MUSIC_ALBUM_POSITION_MUSIC = "music"

    const val NEW_MUSIC_ALBUM_ACTION_SELECT_PHOTO = "select_photo"
    const val NEW_MUSIC_ALBUM_ACTION_VISIT = "visit"
    const val NEW_MUSIC_ALBUM_ACTION_START_MAKE = "start_make"
    const val NEW_MUSIC_ALBUM_ACTION_MORE_MUSIC = "select_more_music"
}
