/*
 * Builds click analytics for the circle-selection flow and the star feature. Each public method
 * fills a JSONObject with its arguments, turns booleans into "Y"/"N" strings, and passes the
 * object to the inherited logV3 under a fixed event name. The POSITION_* strings are values a
 * caller can pass as clickPosition. No state is kept between calls.
 */
package com.ss.android.evvidex.common.applog

import com.ss.android.evvidex.common.app.AccountManager
import org.json.JSONException
import org.json.JSONObject

object CirclesLogHelper : BaseLogHelper() {
    /**
     * 备选推荐
     */
    val POSITION_ALTERNATE_RECOMMEND = "alternate_recommend"

    /**
     * 自动匹配推荐
     */
    val POSITION_MATCHING_RECOMMEND = "matching_recommend"

    /**
     * 同步圈子
     */
    val POSITION_SYNCHRONIZE_CIRCLE = "synchronize_circle"

    /**
     * 推荐圈子
     */
    val POSITION_RECOMMEND_CIRCLE = "recommend_circle"

    /**
     * 关注圈子
     */
    val POSITION_FOLLOW_CIRCLE = "follow_circle"

    /**
     * 关闭
     */
    val POSITION_CLOSE = "close"

    /**
     * 默认选中 同步圈子
     */
    val POSITION_DEFAULT_SYNC_CIRCLE = "default_sync_circle"

    /**
     * 取消选中 同步圈子
     */
    val POSITION_CLOSE_DEFAULT_SYNC_CIRCLE = "close_default_sync_circle"


    /**
     * 选择圈子,会触发,关闭,同步圈子,搜索候选,自动匹配,推荐圈子 点击事件
     *
     * @param clickPosition 点击位置 包含: 关闭,同步圈子,搜索候选,自动匹配,推荐圈子
     * @param eventId       圈子话题id
     * @param isChoose      是否已经选择
     */
    fun clickPublishCircles(clickPosition: String, eventId: String = "", isChoose: Boolean = false) {
        val json = JSONObject()
        // A JSONException in any put is swallowed, so logV3 still runs with whatever keys were
        // added before the failure.
        try {
            json.put("event_id", eventId)
            // is_choose is a string flag, not a JSON boolean: true gives "Y", and false or the
            // default gives "N".
            json.put("is_choose", if (isChoose) "Y" else "N")
            json.put("click_position", clickPosition)
        } catch (e: JSONException) {
        }
        logV3("choose_circle", json)
    }

    /**
     * 星星功能点击
     *
     * @param postId    postId
     * @param tagId     tagId
     * @param enterFrom 进入来源
     * @param isStar    是否是点星
     * @param isMore    用户登录后是否点击更多星星
     */
    @JvmStatic
    fun circleStar(
        postId: String,
        tagId: String,
        enterFrom: String,
        isStar: Boolean,
        isMore: Boolean
    ) {
        val json = JSONObject()
        try {
            // user_id is read from the account manager at call time, not taken from the arguments.
            json.put("user_id", AccountManager.getUserId())
            json.put("post_id", postId)
            json.put("tag_id", tagId)
            json.put("enter_from", enterFrom)
            // Both flags follow the same "Y"/"N" string convention as is_choose, so a consumer
            // should not expect JSON booleans.
            json.put("is_star", if (isStar) "Y" else "N")
            json.put("is_more", if (isMore) "Y" else "N")
        } catch (e: JSONException) {
        }
        logV3("circle_star", json)
    }
}
