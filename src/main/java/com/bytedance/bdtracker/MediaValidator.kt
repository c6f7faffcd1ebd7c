/*
 * Checks picked media against upload rules, optionally showing a toast that explains why a file is
 * rejected. Photos are judged by pixel size and aspect ratio read from the file header. Videos are
 * judged by duration against a fixed minimum and a configurable maximum.
 */
package com.bytedance.bdtracker

import android.graphics.BitmapFactory
import com.ss.android.evvidex.common.app.AppSettingManager
import platform.android.util.ToastUtils
import java.text.NumberFormat
import java.util.Locale

object MediaValidator {

    /**
     * 校验图片文件是否合法*
     */
    fun isValidPhoto(path: String?, showToast: Boolean = true): Boolean {
        if (path == null) {
            return false
        }

        // Only the bounds are decoded, so width and height are read without allocating pixel
        // memory.
        val op = decodeImageBounds(path)

        if (!hasMinimumResolution(op)) {
            if (showToast) {
                ToastUtils.showCenter("图片长边不能小于600像素，短边不能小于480像素！")
            }
            return false
        }

        if (!hasValidAspectRatio(op)) {
            if (showToast) {
                ToastUtils.showCenter("图片宽高比不能大于5:1或者小于1:5，换一张试试")
            }
            return false
        }
        return true
    }

    /**
     * 校验视频文件是否合法*
     */
    fun isValidVideo(duration: Long, path: String?, showToast: Boolean = false): Boolean {

        if (path == null) {
            return false
        }

        val maxDuration = AppSettingManager.maxVideoLength
        val minDuration = 3
        // Duration is in milliseconds while both limits are in seconds; a 2500 ms clip fails the
        // 3-second minimum.
        if (duration < (minDuration * 1000)) {
            if (showToast)
                ToastUtils.show("不支持上传短于" + minDuration + "秒的视频")
            return false
        } else if (duration > (maxDuration * 1000)) {
            if (showToast) {
                // The message uses whole minutes when the limit divides by 60: a 300-second limit
                // is shown as 5 minutes, and 90 stays as 90 seconds.
                val min = maxDuration / 60
                ToastUtils.show("时长超过" + (if (min * 60 == maxDuration) "" + min + "分" else "" + maxDuration + "秒") + "的视频可前往PC发布哦")
            }
            return false
        }

        return true
    }

    fun hasValidAspectRatio(op: BitmapFactory.Options): Boolean {
        val format = NumberFormat.getInstance(Locale.ENGLISH)
        val scale = (op.outWidth.toDouble() / op.outHeight.toDouble())
        // The ratio is rounded through an English-locale formatter before the inclusive 0.2 to 5.0
        // check; 3000 by 600 gives exactly 5.0 and passes.
        return format.format(scale).toDouble() in 0.2..5.0
    }


    fun hasMinimumResolution(op: BitmapFactory.Options): Boolean{
        val short = Math.min(op.outHeight, op.outWidth)
        val long = Math.max(op.outHeight, op.outWidth)
        // Both sides must pass: 1080 by 400 fails because its short side is under 480.
        return !(short < 480 || long < 600)

    }


    fun decodeImageBounds(path: String): BitmapFactory.Options {
        val options = BitmapFactory.Options().apply {  inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        return options
    }


}
