/*
 * Glide transformation that scales a bitmap to a fixed-size thumbnail keeping its aspect ratio,
 * then center-crops it, ignoring Glide's requested size. A portrait or landscape image gets its
 * longer side set to thumbWidth px, and a square one gets thumbHeight px on both sides. With
 * thumbWidth at 270 px, a 1000x2000 source goes through the portrait branch with factor 2000/270,
 * so scaledHeight becomes 135 and the crop is 135 wide by 270 tall. Every instance counts as equal
 * and shares one disk-cache key, so Glide can reuse results across instances.
 */
package com.bytedance.bdtracker

import android.graphics.Bitmap

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.util.Util
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.util.DataTools

import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * 按图片宽高比缩放到固定尺寸后居中裁剪
 */

class PoseCoverTransformation : BitmapTransformation() {
    private val thumbWidth: Int =
            DataTools.dip2px(EvviDexApplication.instance(), 135f)
    private val thumbHeight: Int =
            DataTools.dip2px(EvviDexApplication.instance(), 100f)
    private val transformationKey = "com.ss.android.evvidex.publish.camera.pose.PoseCoverImageTransformation"
    private val keyBytes = transformationKey.toByteArray(Charset.forName("UTF-8"))

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        var scaledWidth: Int
        var scaledHeight: Int
        // A bitmap with a zero side is returned unchanged, which also prevents the division below
        // from using zero.
        return if (width == 0 || height == 0) {
            toTransform
        } else {
            if (width < height) {
                scaledWidth = thumbWidth
                val factor1 = height.toFloat() / scaledWidth.toFloat()
                scaledHeight = (width.toFloat() / factor1).toInt()
            } else if (width == height) {
                scaledWidth = thumbHeight
                scaledHeight = thumbHeight
            } else {
                scaledHeight = thumbWidth
                val factor2 = width.toFloat() / scaledHeight.toFloat()
                scaledWidth = (height.toFloat() / factor2).toInt()
            }

            // Arguments go as width = scaledHeight and height = scaledWidth, which keeps the
            // source orientation: 2000x1000 at 270 px gives 270 wide by 135 tall.
            TransformationUtils.centerCrop(pool, toTransform, scaledHeight, scaledWidth)
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(keyBytes)
    }

    override fun equals(other: Any?): Boolean {
        return other is PoseCoverTransformation
    }

    override fun hashCode(): Int {
        return Util.hashCode(transformationKey.hashCode())
    }
}
