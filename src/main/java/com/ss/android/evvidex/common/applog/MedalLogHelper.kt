/*
 * Reports medal-related user actions. medalOperation packs the medal id, entry point and click
 * type into a JSON object and sends it as the "medal_operation" event through logV3, which it
 * inherits from BaseLogHelper. clickBtn adds no fields of its own and passes its arguments
 * straight to ButtonClickLogHelper.buttonClick. The string constants give the position and type
 * values these events carry.
 */
package com.ss.android.evvidex.common.applog

import kotlin.jvm.JvmStatic

import org.json.JSONException
import org.json.JSONObject

/**
 * 勋章上报
 */
object MedalLogHelper : BaseLogHelper() {

  /**
   * 勋章入口
   */
  const val CLICK_POS_MEDAL = "medal"

  /**
   * 设置佩戴入口
   */
  const val CLICK_POS_SET_TO_WEAR = "set_to_wear"

  /**
   * 我的勋章入口
   */
  const val CLICK_POS_MY_MEDAL = "my_medal"

  /**
   * 点击勋章(打开popup)
   */
  const val CLICK_TYPE_VIEW = "view"

  /**
   * 点击勋章佩戴按钮
   */
  const val CLICK_TYPE_WEAR = "wear"

  /**
   * 取消佩戴勋章
   */
  const val CLICK_TYPE_CANCELING_WEARING = "cancel_wearing"

  /**
   * 去解锁按钮
   */
  const val CLICK_TYPE_GO_UNLOCK = "go_unlock"

  /**
   * 去领取按钮
   */
  const val CLICK_TYPE_GO_RECEIVE = "go_receive"

  /**
   * 确认领取按钮
   */
  const val CLICK_TYPE_RECEIVE = "receive"

  /**
   * 确认解锁按钮
   */
  const val CLICK_TYPE_UNLOCK = "unlock"

  /**
   * 勋章操作上报
   */
  @JvmStatic
  fun medalOperation(medalId: Int,
                     enterFrom: String,
                     clickType: String) {

    val reportObj = JSONObject()
    try {
      // medal_id is sent as a string, not as a number.
      reportObj.put("medal_id", medalId.toString())
      reportObj.put("enter_from", enterFrom)
      reportObj.put("click_type", clickType)
    } catch (e: JSONException) {
    }
    logV3("medal_operation", reportObj)
  }

  /**
   * 我的-勋章 Click
   *
   * @param clickPosition 点击按钮位置（medal/my_medal）
   * @param currentPage   页面
   * @param enterFrom     用户进入方式
   */
  @JvmStatic
  fun clickBtn(clickPosition: String,
               currentPage: String,
               enterFrom: String,
               userId: String? = "") {

    // userId defaults to an empty string and may also be null; it is passed through unchanged.
    ButtonClickLogHelper.buttonClick(
        position = clickPosition,
        currentPage = currentPage,
        enterFrom = enterFrom,
        userId = userId)
  }
}
