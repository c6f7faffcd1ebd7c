package com.ss.android.evvidex.common.applog

import android.text.TextUtils
import com.ss.android.evvidex.common.app.AccountManager
import org.json.JSONException
import org.json.JSONObject

object FilmLogHelper : BaseLogHelper() {

    /**
     * 下载失败原因: 下载出错
     */
    val ACTION_DOWNLOAD_ERROR = "download_error"
    /**
     * 下载失败原因: 不存在
     */
    val ACTION_NO_EXIST = "no_exist"

    /**
     * 拍同款音乐操作点击统计
     *
     * @param contentId   内容id
     * @param currentPage 当前页面
     * @param enterFrom   进入来源
     */
    @JvmStatic
    fun clickFilmEvent(
        contentId: String?,
        currentPage: String?,
        enterFrom: String?
    ) {
        // A null contentId means no event is logged. This action passes "event" as the second
        // argument, where the other music actions pass "".
        contentId?.also { ButtonClickLogHelper.buttonClick(it, "event", "click_music_action", currentPage, enterFrom) }
    }

    /**
     * 进入同款音乐页点击统计
     *
     * @param contentId   内容id
     * @param currentPage 当前页面
     * @param enterFrom   进入来源
     */
    @JvmStatic
    fun clickEnterSameMusic(
        contentId: String?,
        currentPage: String?,
        enterFrom: String?
    ) {
        contentId?.also { ButtonClickLogHelper.buttonClick(it, "", "enter_music", currentPage, enterFrom) }
    }

    /**
     * 进入同款音乐发布点击统计
     *
     * @param contentId   内容id
     * @param currentPage 当前页面
     * @param enterFrom   进入来源
     */
    @JvmStatic
    fun clickEnterSameMusicPublish(
        contentId: String?,
        currentPage: String?,
        enterFrom: String?
    ) {
        contentId?.also { ButtonClickLogHelper.buttonClick(it, "", "enter_publish_music", currentPage, enterFrom) }
    }

    /**
     * 拍同款视频下载使用
     *
     * @param contentId postId
     * @param userId    作者id
     * @param success   是否下载成功
     * @param failCause 失败原因
     */
    @JvmStatic
    fun downloadFilmVideo(currentPage: String, contentId: String, userId: String, success: Boolean, failCause: String = ACTION_DOWNLOAD_ERROR) {
        // failCause is forwarded only on failure. On success the builder's "" default applies, so
        // fail_cause is left out even if a cause was passed.
        if (success) {
            downLoadFilmVideoEvent(currentPage, contentId, userId, success)
        } else {
            downLoadFilmVideoEvent(currentPage, contentId, userId, success, failCause)
        }
    }

    /**
     * 下载视频的统计数据
     *
     * @param contentId postId
     * @param userId    作者id
     * @param success   是否下载成功
     * @param failCause 失败原因,为空时不上报
     */
    private fun downLoadFilmVideoEvent(currentPage: String, contentId: String, userId: String, success: Boolean, failCause: String = "") {
        val params = JSONObject()
        try {
            params.put("content_id", contentId)
            // is_visitor is "N" only when the author id equals the logged-in user's id.
            // TextUtils.equals also treats two nulls as equal.
            params.put("is_visitor", if (TextUtils.equals(userId, AccountManager.instance().userId)) "N" else "Y")
            params.put("current_page", currentPage)
            params.put("success_is", if (success) "Y" else "N")
            // An empty cause adds no fail_cause field.
            if (failCause.isNotEmpty()) {
                params.put("fail_cause", failCause)
            }
        } catch (e: JSONException) {
        }
        logV3("download_video", params)
    }


}
