/*
 * Glide listener for a pose's origin image that records the loaded bitmap on the fragment. From
 * the image's pixel size it works out where the cover sits within the preview, as fractions of
 * preview height and screen width. The photo-saving step later reads this bitmap and region, and
 * PoseNoneClickAction clears both.
 */
package com.ss.android.evvidex.publish.camera

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.bdtracker.PhotoSaveTask
import com.ss.android.evvidex.common.util.DataTools

class CoverLoadListener(private val fragment: CameraFragment) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        fragment.latestBitmap = resource
        // A null bitmap still overwrites latestBitmap but leaves the cover size and region as they
        // were.
        if (resource != null && fragment.poseUseCover != null) {
            setCoverSize(fragment.poseUseCover!!, resource.width, resource.height)
        }
        return false
    }

    // Sizes the cover and stores its region relative to the preview, 15dp from the bottom and side
    fun setCoverSize(cover: ImageView, width: Int, height: Int) {
        val layoutParams = cover.layoutParams
        layoutParams.width = width
        layoutParams.height = height
        cover.layoutParams = layoutParams

        val displayMetrics = fragment.resources.displayMetrics
        val widthPixels = displayMetrics.widthPixels.toFloat()
        val dip = DataTools.dip2px(cover.context.applicationContext, 15f)

        // Skipped, keeping any earlier region, while either divisor is not positive. Example:
        // previewHeight 1000, margin 45 px, cover 270x300 and screen width 1080 give bottom 0.955
        // and top 0.655. Aligned left, that is left 0.0417 and right 0.2917; otherwise left 0.7083
        // and right 0.9583.
        if (fragment.previewHeight > 0 && widthPixels > 0) {
            val bottom = 1 - dip.toFloat() / fragment.previewHeight
            val top = bottom - height.toFloat() / fragment.previewHeight
            val stateCallback: PhotoSaveTask.CoverRegion
            if (fragment.alignLeft) {
                val left = dip / widthPixels
                val right = width / widthPixels + left
                stateCallback = PhotoSaveTask.CoverRegion(left, top, right, bottom)
            } else {
                val right = 1 - dip / widthPixels
                val left = right - width / widthPixels
                stateCallback = PhotoSaveTask.CoverRegion(left, top, right, bottom)
            }
            fragment.stateCallback = stateCallback
        }
    }
}
