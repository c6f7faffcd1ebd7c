/*
 * Buffers impression records in memory and later reports them in one batch. add() drops durations
 * outside TIME_MIN..TIME_MAX, then looks in the shared impressions list for a record with the same
 * post_id, position and referer. If that record also has an equal extra, add() merges the new
 * duration into it; otherwise it appends a new record. flush() hands every buffered record to
 * LogFacade.impressionLog and then empties the list, so records reach the log only once add()
 * calls are followed by a flush().
 */
package com.ss.android.evvidex.common.applog

import android.text.TextUtils

import com.ss.android.evvidex.common.applog.monitor.bean.ExtraBean
import com.ss.android.evvidex.common.applog.monitor.bean.ImageIdExtraBean
import com.ss.android.evvidex.common.applog.monitor.bean.ImpressionBodyBean
import com.ss.android.evvidex.common.applog.monitor.bean.PostIdExtraBean
import com.ss.android.evvidex.common.applog.monitor.bean.QueryExtraBean
import com.ss.android.evvidex.common.applog.monitor.bean.TagIdExtraBean
import com.ss.android.evvidex.common.applog.monitor.bean.TagNameExtraBean
import com.ss.android.evvidex.common.applog.monitor.bean.UserIdExtraBean
import com.ss.android.evvidex.common.util.LogFacade

import java.math.BigDecimal

import kotlin.jvm.JvmStatic

/**
 * 描述：曝光日志
 */
object ImpressionLogHelper {

  /**
   * 存储曝光信息
   */
  var impressions = arrayListOf<ImpressionBodyBean>()

  /**
   * 添加到列表，筛选
   */
  fun add(rqtId: String,
          position: String,
          postId: String,
          duration: Long,
          refer: String,
          extra: ExtraBean?) {

    // Both bounds are inclusive: 1999 is dropped, while 2000 and 3600000 are kept.
    if (duration < TIME_MIN || duration > TIME_MAX) return

    val bean = ImpressionBodyBean()
    bean.rqt_id = rqtId
    bean.position = position
    bean.referer = refer
    bean.post_id = postId
    bean.duration = duration

    // When extra is null, bean keeps whatever default extra ImpressionBodyBean gives it.
    if (extra != null) {
      bean.extra = extra
    }

    //获取与队列中相同数据的item
    var item: ImpressionBodyBean? = impressions!!.firstOrNull {
      it.post_id == bean.post_id && it.position == bean.position && it.referer == bean.referer
    }

    //是否有相同的曝光记录
    var isSame: Boolean = false
    // isSame stays false when there is no match or when the two extraType values differ, and that
    // leads to a new record being appended.
    if (item != null) {
      //如果有，则比较extra
      val itemExtra = item.extra
      if (itemExtra != null) {
        if (itemExtra.extraType == extra?.extraType) {

          when (itemExtra.extraType) {
            "tag_id" -> {
              var tag = (item.extra as TagIdExtraBean).tag_id
              var o = (extra as TagIdExtraBean).tag_id
              isSame = TextUtils.equals(tag, o)
            }
            "tag_name" -> {
              var tag = (item.extra as TagNameExtraBean).tag_name
              var o = (extra as TagNameExtraBean).tag_name
              isSame = TextUtils.equals(tag, o)
            }
            "post_id" -> {
              var tag = (item.extra as PostIdExtraBean).post_id
              var o = (extra as PostIdExtraBean).post_id
              isSame = TextUtils.equals(tag, o)

            }
            "user_id" -> {
              var tag = (item.extra as UserIdExtraBean).user_id
              var o = (extra as UserIdExtraBean).user_id
              isSame = TextUtils.equals(tag, o)
            }
            "image_id" -> {
              // Image ids are merged rather than compared: the new ids are appended to the stored
              // record's list, and the record always counts as the same.
              var imgId = (item.extra as ImageIdExtraBean).img_id
              var imgIds = (extra as ImageIdExtraBean).img_id
              for (s in imgIds) {
                imgId.add(s)
              }
              isSame = true
            }
            "query" -> {
              var tag = (item.extra as QueryExtraBean).query
              var o = (extra as QueryExtraBean).query
              isSame = TextUtils.equals(tag, o)
            }
          }

        }
      } else {
        //两者都没有extra时视为相同
        isSame = extra == null
      }
    }

    // Merging adds the durations and keeps the larger one as the peak, e.g. stored 3000/max 3000
    // plus 5000 gives duration 8000 and max 5000.
    if (isSame) {
      if (item!!.max_duration < duration) {
        item.max_duration = duration
      }
      item.duration = item.duration + duration
    } else {
      // A new record starts with a peak equal to its only duration.
      bean.max_duration = bean.duration
      impressions!!.add(bean)
    }

  }

  /**
   * 上传日志
   */
  fun flush() {
    if (impressions!!.size == 0) {
      return
    }

    // Records are sent in the order they were first added.
    for (bean in impressions!!) {
      LogFacade.impressionLog(bean.rqt_id, bean.post_id, bean.max_duration,
          bean.duration, bean.position, bean.referer, bean.extra)
    }

    // Clearing after the loop means a record added during the loop would be discarded without
    // being sent.
    impressions!!.clear()
  }

  /**
   * 获取当前秒数
   */
  @JvmStatic
  fun getCurrentTime(currentTime: Long): String {

    // Divides by 1000 to three decimals with half-up rounding, e.g. 12345678 gives "12345.678" and
    // 1500 gives "1.500".
    var decimal = (BigDecimal(currentTime).divide(
        BigDecimal(1000.0), 3, BigDecimal.ROUND_HALF_UP))

    return decimal.toString()
  }

  /**
   * 最小时长
   */
  const val TIME_MIN = 2000

  /**
   * 最大时长
   */
  const val TIME_MAX = 3600000

  /**
   * Returns this same object, so Java callers can use instance() to reach its members.
   */
  @JvmStatic
  fun instance(): ImpressionLogHelper = this

}
