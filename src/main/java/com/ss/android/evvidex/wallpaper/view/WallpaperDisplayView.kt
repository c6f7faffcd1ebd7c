/*
 * Shows one full-screen wallpaper image for a site and image pair and reports taps through
 * imageClickAction. setViewData stores the position and both entities, then bindImage builds a
 * display URL from the screen metrics through WallpaperUtil. It loads that URL through
 * ImageLoaderUtils, and on a load failure it hands the URL and reason to
 * WallpaperUtil.reloadIfNeed. If either entity is null, binding does nothing and the view keeps
 * its previous image and listener.
 */
package com.ss.android.evvidex.wallpaper.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppConsts
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.WallpaperUtil
import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action3

class WallpaperDisplayView : FrameLayout {

    private lateinit var imageView: ImageView

    /**
     * Attached only by bindImage, so taps before the first successful bind do not reach it.
     */
    var imageClickAction: Action0? = null

    var imageChangeAction: Action3<Int, String, Boolean>? = null

    private var siteEntity: SiteEntity? = null
    private var imageEntity: ImageEntity? = null
    private var position: Int = 0


    /**
     * Fallback written into the shared AppConsts.wallpaperTosName whenever that global is null or
     * empty at bind time.
     */
    private var defaultTosName = "evvidex.fullscreen"

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.wallpaper_display_view, this, true)
        initViews()
    }

    private fun initViews() {
        imageView = findViewByIdCompat(R.id.wallpaper_image) as ImageView
    }

    /**
     * Overwrites all three fields before binding, including with nulls. A null entity turns the
     * bind into a no-op but still replaces the stored values.
     */
    fun setViewData(pageLifecycle: PageLifecycle, position: Int, siteEntity: SiteEntity?, imageEntity: ImageEntity?) {
        this.position = position
        this.siteEntity = siteEntity
        this.imageEntity = imageEntity
        bindImage(pageLifecycle)
    }

    private fun bindImage(lifecycle: PageLifecycle) {
        // Both the image and the site must be non-null. The site is only checked here and is not
        // used to build the URL.
        imageEntity?.let {
            siteEntity?.let {
                val displayMetrics = context.resources.displayMetrics

                // Changes app-wide state, not just this view, and only when the value is null or
                // empty.
                if (AppConsts.wallpaperTosName.isNullOrEmpty()) {
                    AppConsts.wallpaperTosName = defaultTosName
                }
                val displayUrl = WallpaperUtil.getDetailUrl(displayMetrics, imageEntity!!)
                // The tag keeps the URL this view was last bound to, next to the image loaded into
                // it.
                imageView.tag = displayUrl
                LogcatUtils.e("display url:" + displayUrl)

                ImageLoaderUtils.displayImage(lifecycle, displayUrl, imageView, object : ImageLoaderUtils.ImageLoadingListener {
                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: String?) {
                        // A failed load is passed on with the same view and URL, and this listener
                        // does not retry it.
                        WallpaperUtil.reloadIfNeed(lifecycle, imageView, displayUrl, failReason)
                    }

                    override fun onLoadingCancelled(imageUri: String?, view: View?) {
                    }

                    override fun onLoadingComplete(imageUri: String?, view: View?, drawable: Drawable?): Boolean {
                        return false
                    }

                    override fun onLoadingStarted(imageUri: String?, view: View?) {
                    }
                })
                // Rebound on each successful bind, replacing the previous click listener.
                imageView.noDoubleClick { imageClickAction?.action() }
            }
        }
    }

}
