/*
 * Formats and parses dates for display, mostly as Chinese relative labels. Shared SimpleDateFormat
 * instances hold the fixed patterns. The formatting methods compare a date with the current clock
 * or with today's midnight, then pick a label or a pattern. Parse failures become the epoch date
 * or an empty string instead of exceptions.
 */
package com.ss.android.evvidex.common.util

import android.text.TextUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object DateTimeUtils {

    /**
     * All patterns use Locale.ENGLISH; the Chinese characters in some patterns are literal text,
     * not locale output. Every caller shares the same formatter instance.
     */
    @JvmField val DEFAULT:SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    @JvmField val DATE:SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
    @JvmField val POINT_SPLIT_DATE:SimpleDateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH)
    @JvmField val MMDD:SimpleDateFormat = SimpleDateFormat("MM-dd",Locale.ENGLISH)
    @JvmField val TIME:SimpleDateFormat = SimpleDateFormat("HH:mm", Locale.ENGLISH)
    @JvmField val MANDARIN_YYYYMD_DATE:SimpleDateFormat = SimpleDateFormat("yyyy年M月d日", Locale.ENGLISH)
    @JvmField val MANDARIN_MD_DATE:SimpleDateFormat = SimpleDateFormat("M月d日", Locale.ENGLISH)
    @JvmField val MANDARIN_YYYYM_DATE:SimpleDateFormat = SimpleDateFormat("yyyy年M月",Locale.ENGLISH)

    @JvmField val CIRCLE_YEAR:SimpleDateFormat = SimpleDateFormat("yyyy-M-d", Locale.ENGLISH)
    @JvmField val CIRCLE_MONTH:SimpleDateFormat = SimpleDateFormat("M-d", Locale.ENGLISH)
    @JvmField val CIRCLE_DAY:SimpleDateFormat = SimpleDateFormat("M-d HH:mm", Locale.ENGLISH)
    

    /**
     * Parses the yyyy-MM-dd HH:mm:ss form; an unparseable string gives Date(0), the epoch, instead
     * of throwing.
     */
    @JvmStatic
    fun parse(dateString: String): Date {
        try {
            return DateTimeUtils.DEFAULT.parse(dateString)
        } catch (e: ParseException) {
            return Date(0)
        }
    }

    fun formatMMDD(datetime:Date): String {
        return DateTimeUtils.MMDD.format(datetime)
    }

    @JvmStatic
    /**
     * 格式化成 刚刚，1小时前或者 2017-03-01 等格式
     */
    fun formatPretty(datetime: Date):String {
        return DateTimeUtils.formatPretty(datetime, DateTimeUtils.DATE)
    }

    /**
     * d is the age in whole seconds. Up to 10 seconds gives 刚刚, and so does any future date, since
     * d is then negative. Later ages step through seconds, minutes, hours and days up to 10 days;
     * e.g. 7200 s gives floor(2.0), so "2小时前". Ages over 10 days but under 365 days fall through
     * to useFormat, and 365 days or more give years.
     */
    fun formatPretty(datetime: Date, useFormat: SimpleDateFormat):String {
        val now = System.currentTimeMillis()
        val d = (now - datetime.time) / 1000
        if (d <= 10) {
            return "刚刚"
        } else if (d < 60) {
            return "" + d + "秒前"
        } else if (d < 60 * 60) {
            return "" + DateTimeUtils.floor(d / 60.0) + "分钟前"
        } else if (d < 60 * 60 * 24) {
            return "" + DateTimeUtils.floor(d / (60.0 * 60.0)) + "小时前"
        } else if (d <= 60 * 60 * 24 * 10) {
            return "" + DateTimeUtils.floor(d / (60.0 * 60.0 * 24.0)) + "天前"
        } else if (d >= 60 * 60 * 24 * 365) {
            return "" + DateTimeUtils.floor(d / (60.0 * 60.0 * 24.0 * 365.0)) + "年前"
        }
       return useFormat.format(datetime)
    }

    /**
     * Compares with now: another year gives yyyy-M-d, the same year but another day gives M-d, and
     * the same day gives M-d HH:mm. DAY_OF_YEAR is checked only after the years match, so the same
     * day number of another year still shows the year.
     */
    @JvmStatic
    fun formatForCircleFeed(datetime: Date): String {
        val calB:Calendar  = Calendar.getInstance(Locale.CHINA)
        calB.setTime(datetime)
        val calA:Calendar  = Calendar.getInstance(Locale.CHINA)
        calA.timeInMillis = System.currentTimeMillis()

        return if (calB.get(Calendar.YEAR) != calA.get(Calendar.YEAR)) {
            DateTimeUtils.CIRCLE_YEAR.format(datetime)
        } else if (calB.get(Calendar.DAY_OF_YEAR) != calA.get(Calendar.DAY_OF_YEAR)) {
            DateTimeUtils.CIRCLE_MONTH.format(datetime)
        } else {
            DateTimeUtils.CIRCLE_DAY.format(datetime)
        }
    }


    /**
     * Parses a yyyy-MM-dd HH:mm:ss string, and the result always ends with HH:mm. Today has no
     * prefix, yesterday gets 昨天, earlier days in the window get a weekday name, and older ones get
     * the full Mandarin date. Empty input and parse errors give "".
     */
    fun formatChatFormat(dateString: String?): String {
        if (TextUtils.isEmpty(dateString)) {
            return ""
        }
        try {
            val date = DateTimeUtils.DEFAULT.parse(dateString)
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            val yesterday = Calendar.getInstance()
            // Both bounds step back from today's midnight. E.g. on a Friday, Thursday shows 昨天,
            // Saturday to Wednesday show weekday names, and anything earlier shows the full date.
            yesterday.setTimeInMillis(today.getTimeInMillis() - 1 * 24 * 3600 * 1000)
            val last7days = Calendar.getInstance()
            last7days.setTimeInMillis(today.getTimeInMillis() - 6 * 24 * 3600 * 1000)
            val weeks = arrayOf("星期日 ", "星期一 ", "星期二 ", "星期三 ", "星期四 ", "星期五 ", "星期六 ")
            var time_before = ""
            if (date.time >= today.getTimeInMillis()) {
                time_before = ""
            } else if (date.time >= yesterday.getTimeInMillis()) {
                time_before = "昨天 "
            } else if (date.time >= last7days.getTimeInMillis()) {
                val date_cal = Calendar.getInstance()
                date_cal.setTimeInMillis(date.time)
                // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the array that
                // starts with 星期日.
                time_before = weeks[date_cal.get(Calendar.DAY_OF_WEEK) - 1]
            } else {
                time_before = DateTimeUtils.MANDARIN_YYYYMD_DATE.format(date) + " "
            }
            return time_before + DateTimeUtils.TIME.format(date)
        } catch (ex: Exception) {
            return ""
        }

    }

    /**
     * Labels a date without a time: today gives 今天, then 昨天, then 前天. Three to six days back gives
     * M月d日 plus the weekday. Anything older gives M月d日 within the current year, or the full date
     * before it. The seven_days_ago bound lies two days before midnight and sets the 前天 range.
     * Exceptions give "".
     */
    fun formatLatestWeekFormat(time: Date): String {
        try {
            var date_str = ""
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            val yesterday = Calendar.getInstance()
            yesterday.setTimeInMillis(today.getTimeInMillis() - 1 * 24 * 3600 * 1000)
            val seven_days_ago = Calendar.getInstance()
            seven_days_ago.setTimeInMillis(today.getTimeInMillis() - 2 * 24 * 3600 * 1000)
            val weeks_ago_last7days = Calendar.getInstance()
            weeks_ago_last7days.setTimeInMillis(today.getTimeInMillis() - 6 * 24 * 3600 * 1000)
            val current_year_1st_day = Calendar.getInstance()
            current_year_1st_day.set(Calendar.HOUR_OF_DAY, 0)
            current_year_1st_day.set(Calendar.MINUTE, 0)
            current_year_1st_day.set(Calendar.SECOND, 0)
            // Only the day of year changes here, so the hour, minute and second set above give
            // midnight of January 1.
            current_year_1st_day.set(Calendar.DAY_OF_YEAR, 1) // 设置为1号,当前日期既为本年第一天
            val weeks = arrayOf("星期日 ", "星期一 ", "星期二 ", "星期三 ", "星期四 ", "星期五 ", "星期六 ")
            if (time.time >= today.getTimeInMillis()) {
                date_str = "今天"
            } else if (time.time >= yesterday.getTimeInMillis()) {
                date_str = "昨天"
            } else if (time.time >= seven_days_ago.getTimeInMillis()) {
                date_str = "前天"
            } else if (time.time >= weeks_ago_last7days.getTimeInMillis()) {
                val date_cal = Calendar.getInstance()
                date_cal.setTimeInMillis(time.time)
                date_str = DateTimeUtils.MANDARIN_MD_DATE.format(time) + " " + weeks[date_cal.get(Calendar.DAY_OF_WEEK) - 1]
            } else {
                val time_time = time.time
                if (time_time >= current_year_1st_day.getTimeInMillis()) {
                    date_str = DateTimeUtils.MANDARIN_MD_DATE.format(time)
                } else {
                    date_str = DateTimeUtils.MANDARIN_YYYYMD_DATE.format(time)
                }
            }
            return date_str
        } catch (ex: Exception) {
            return ""
        }

    }

   /**
    * Math.floor then toInt drops the fraction, e.g. 2.9 gives "2"; the relative-age counts use
    * this.
    */
   fun floor(d: Double): String {
        return Math.floor(d).toInt().toString()
   }


    /**
     * 将时长转换为00:00的格式
     */
    fun parseTimeDuration(duration: Long): String {
        //分钟
        val minutes = duration / (1000 * 60)
        //毫秒剩余的
        val mod = duration % (1000 * 60)
        //返回的秒钟部分，然后向下取整
        val seconds = Math.floor((mod / 1000f).toDouble()).toInt()

        // Minutes are not capped at 59: e.g. 125500 ms gives 2 minutes with 5500 ms left, so
        // "02:05", while 3,600,000 ms gives "60:00". Each part is zero-padded to at least two
        // digits.
        var timeString = if (minutes < 10) "0" + minutes + ":" else minutes.toString() + ":"
        timeString += if (seconds < 10) "0" + seconds else seconds.toString()
        return timeString
    }
}
