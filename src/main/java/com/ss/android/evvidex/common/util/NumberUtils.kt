/*
 * Formats counts and decimals for display. formatPretty shortens counts of 9999 and above to units
 * of ten thousand with a w suffix, using the given DecimalFormat. If that formatting throws, it
 * falls back to an English NumberFormat and then to the plain integer. parseToString applies
 * formatPretty with one decimal place, divide does a rounded BigDecimal division, and
 * formatDecimalFor2 renders two decimal places.
 */
package com.ss.android.evvidex.common.util

import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * 数字处理
 */
object NumberUtils {

    /**
     * DecimalFormat rounds half-even by default and uses the default locale's decimal separator.
     */
    @JvmField
    val DEFAULT = DecimalFormat("0.0")
    val DEFAULT_2 = DecimalFormat("0.00")

    /**
     * 美化数量
     * @param number 数量
     */
    fun parseToString(number: Int): String {
        return formatPretty(number, DEFAULT)
    }

    /**
     * 美化数量
     * @param number 数量
     * @param decimalFormat 数量格式化格式
     */
    fun formatPretty(number: Int, decimalFormat: DecimalFormat): String {
        // Example: 9999 becomes 0.9999, which DEFAULT rounds to 1.0w, and 123456 gives 12.3w; the
        // threshold is 9999, not 10000.
        return if (number >= 9999) {
            try {
                "${decimalFormat.format(number / 10000.0)}w"
            } catch (e: Throwable) {
                LogcatUtils.logException(e)
                try {
                    return "${NumberFormat.getInstance(Locale.ENGLISH).format(number / 10000.0)}w"
                } catch (e1: Throwable) {
                    LogcatUtils.logException(e1)
                }
                number.toString()
            }

        } else {
            number.toString()
        }
    }

    fun divide(v1: Double, v2: Double, scale: Int): Double {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        // Going through toString keeps the short decimal form of each double, so 0.1 becomes
        // exactly 0.1 instead of its full binary expansion.
        var b1 = BigDecimal(v1.toString())
        var b2 = BigDecimal(v2.toString())
        // Example: divide(10.0, 3.0, 2) gives 3.33; a v2 of zero makes BigDecimal throw an
        // ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    /**
     * 保留两位小数
     */
    fun formatDecimalFor2(number: Double): String {
        return DEFAULT_2.format(number)
    }
}
