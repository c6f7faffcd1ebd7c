/*
 * Shows a sequence of images as a slideshow by rotating through three full-size ImageView layers
 * stacked in this FrameLayout, with one visible at a time. showImage steps imageIndex backward (2,
 * 1, 0, 2, ...), loads the URL with Glide into the new front layer and may start a
 * MobilityAnimator motion. preloadImage fills layers that later showImage calls will reveal, so
 * their images can be ready before display. A BgModel position becomes padding on a layer, and
 * that padding decides between centerCrop and fitCenter. The shared imageIndex, animatorSet and
 * placeholderDrawable tie the calls together, and init must run before any load.
 */
package com.ss.android.evvidex.photomovie.effect

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.bdtracker.MobilityAnimator
import com.ss.android.glide.GlideRequest
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.util.toActivity
import com.ss.android.evvidex.photomovie.model.BgModel

import kotlin.math.floor

import platform.http.PageLifecycle

class FilmImageAnimView : FrameLayout {
    private var animatorSet:AnimatorSet? = null
    private var useDisplayForce = false
    /**
     * Index of the layer currently shown; it starts at 2 after initViews and goes down by one,
     * with wraparound, on each showImage.
     */
    private var imageIndex = 0
    /**
     * Kept only by setAndKeepImageUrl, so that reloadImage can load it again.
     */
    private var imageUrl:String? = null
    private val imageViews = ArrayList<ImageView>()
    private val animHelper = MobilityAnimator()
    private lateinit var placeholderDrawable:ColorDrawable
    private val imageCount = 3
    /**
     * How many layers besides the current one can be preloaded ahead of display.
     */
    val prepareSize = imageCount - 1

    /**
     * Loads into the layer index steps behind imageIndex, which is where the index-th following
     * showImage lands; e.g. with imageIndex 0 and index 1 it targets layer 2. Values
     * 1..prepareSize hit hidden layers, while 0 would load into the visible one.
     */
    fun preloadImage(url: String?, lifecycle: PageLifecycle?, useDisplayForce: Boolean, bgModel: BgModel?, index:Int) {
        val prevImageIndex = getPreviousIndex(index);
        val centerCrop = applyPadding(imageViews[prevImageIndex], bgModel?.position)
        loadImage(url, lifecycle, useDisplayForce, imageViews[prevImageIndex], centerCrop)
    }

    fun showImage(url: String?, lifecycle: PageLifecycle?, interval:Int, bgModel: BgModel?, useDisplayForce: Boolean) {
        advanceIndex()
        val imageView = imageViews[imageIndex]
        val centerCrop = applyPadding(imageView, bgModel?.position)
        loadImage(url, lifecycle, useDisplayForce, imageView, centerCrop)
        animHelper.resetView(imageView)
        // The motion runs only when the interval exceeds 150, and the mobility name is non-empty
        // and one that MobilityAnimator lists; otherwise the image stays still.
        if(interval > 150 && bgModel != null
                && bgModel.mobility != null && bgModel.mobility!!.isNotEmpty()
                && animHelper.getMobilityNames().contains(bgModel.mobility)) {
            animatorSet = animHelper.createAnimation(imageView, bgModel)
            animatorSet?.start()
        }
    }

    /**
     * Reloads the kept URL into the current layer with fitCenter, since the padding-based crop
     * choice is not recomputed here; it does nothing if no URL was kept.
     */
    fun reloadImage(lifecycle: PageLifecycle?) {
        loadImage(imageUrl, lifecycle, useDisplayForce, imageViews[imageIndex], false)
    }

    /**
     * Steps imageIndex back one with wraparound and raises that layer above the others. It then
     * hides every layer, clears its animation and zeroes its padding, and shows only the new one.
     * The running motion set is cancelled so it stops moving the layer it was started on.
     */
    private fun advanceIndex() {
        imageIndex = getPreviousIndex(1)
        imageViews[imageIndex].bringToFront()
        for (imageView in imageViews) {
            imageView.visibility = View.INVISIBLE
            imageView.clearAnimation()
            animHelper.resetView(imageView)
            imageView.setPadding(0, 0, 0, 0)
        }
        imageViews[imageIndex].visibility = View.VISIBLE
        animatorSet?.cancel()
    }

    fun setAndKeepImageUrl(url: String?, lifecycle: PageLifecycle?,
                           location: BgModel.BgModelPosition?, useDisplayForce:Boolean = false) {
        // A null or empty URL leaves the kept URL and the display unchanged.
        if (url != null && url.isNotEmpty()) {
            imageUrl = url
            this.useDisplayForce = useDisplayForce
            imageViews[imageIndex].visibility = View.VISIBLE
            val centerCrop = applyPadding(imageViews[imageIndex], location)
            loadImage(url, lifecycle, useDisplayForce, imageViews[imageIndex], centerCrop)
        }
    }

    /** Applies the position as padding; returns true when any padding is set. */
    private fun applyPadding(imageView:ImageView, bgModelPosition: BgModel.BgModelPosition?):Boolean{
        if(bgModelPosition != null) {
            val viewWidth = measuredWidth
            val viewHeight = measuredHeight
            LogcatUtils.e("FAnim width $viewWidth height $viewHeight")
            // Percentages map to insets; e.g. width 1000, leftMarginPercent 10, widthPercent 80
            // gives left floor(100)=100 and right floor(1000-800-100)=100, and height works the
            // same way.
            val paddingLeft = floor(viewWidth.toFloat() * bgModelPosition.leftMarginPercent / 100).toInt()
            val paddingRight = floor(viewWidth - viewWidth.toFloat() * bgModelPosition.widthPercent / 100 - paddingLeft).toInt()
            val paddingTop = floor(viewHeight.toFloat() * bgModelPosition.topMarginPercent / 100).toInt()
            val paddingBottom = floor(viewHeight - viewHeight.toFloat() * bgModelPosition.heightPercent / 100 - paddingTop).toInt()
            LogcatUtils.e("FAnim padding $paddingLeft $paddingRight $paddingTop $paddingBottom")
            imageView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // Any positive inset boxes the image into a sub-area, which the caller fills with
            // centerCrop. Before measurement the measured size is 0, so every inset is 0 and this
            // returns false.
            return paddingLeft > 0 || paddingRight > 0 || paddingTop > 0 || paddingBottom > 0
        }else{
            LogcatUtils.e("FAnim padding 0 0 0 0")
            imageView.setPadding(0,0,0,0)
            return false
        }
    }

    /**
     * Steps back from imageIndex and adds the size once on underflow; e.g. imageIndex 0 and index
     * 1 give 2. Only one wrap is applied, so index must not exceed imageIndex + 3.
     */
    private fun getPreviousIndex(index:Int):Int{
        val previousIndex = imageIndex - index
        return if(previousIndex < 0) previousIndex + imageViews.size else previousIndex
    }

    private fun loadImage(url: String?, lifecycle: PageLifecycle?, useDisplayForce: Boolean,
                          imageView: ImageView, centerCrop: Boolean) {
        // Nothing loads for an empty URL, a null lifecycle, or when no GlideRequests can be built
        // for it.
        if (url == null || url.isEmpty()) return
        if (lifecycle != null) {
            val glideRequests: GlideRequests? = ImageLoaderUtils.genGlideRequests(lifecycle, lifecycle.toActivity())
            if (glideRequests != null) {
                LogcatUtils.e("FAnim display url $url")
                LogcatUtils.e("FAnim center crop $centerCrop")
                // The text after the last dot picks the decoder; "a/b.gif?x=1" gives "gif?x=1",
                // which still counts as GIF, and a URL with no dot gives an empty suffix.
                val paths = url.split(".")
                val suffix = if(paths.size > 1)paths[paths.size - 1] else ""

                val requestBuilder:GlideRequest<*> =
                if (suffix.contains("gif")){
                    glideRequests.asGif()
                        .load(url)
                        .placeholder(placeholderDrawable)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(object : RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<com.bumptech.glide.load.resource.gif.GifDrawable>?, isFirstResource: Boolean): Boolean {
                                // Returning true marks the failure as handled, so Glide does not
                                // pass it on to the target.
                                return true
                            }
                            override fun onResourceReady(resource: com.bumptech.glide.load.resource.gif.GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                // Makes the GIF play once; returning false lets Glide set it into
                                // the view as usual.
                                resource?.setLoopCount(1)
                                return false
                            }
                        })
                }else{
                    glideRequests.load(url)
                        .placeholder(placeholderDrawable)
                }
                // Padded layers crop to fill their inset box, and unpadded ones fit the whole
                // image inside the view.
                if(centerCrop){
                    requestBuilder.centerCrop().into(imageView)
                }else{
                    requestBuilder.fitCenter().into(imageView)
                }
            }
        }
    }

    /**
     * Stops motion without changing which layer is visible or which images are loaded.
     */
    fun cancelAnimations() {
        animatorSet?.cancel()
        for (imageView in imageViews) {
            imageView.clearAnimation()
            animHelper.resetView(imageView)
        }
    }

    fun clearImages(lifecycle:PageLifecycle?){
        // Nothing is cleared without a lifecycle.
        lifecycle?.let {
            for (imageView in imageViews) {
                imageView.clearAnimation()
                ImageLoaderUtils.clearView(it, context, imageView)
            }
        }
    }

    private fun initViews() {
        // In a FrameLayout, later-added children sit above earlier ones, so the last layer starts
        // on top and is the visible one.
        for (i in 0 until imageCount) {
            val imageView = ImageView(context)
            addView(imageView, LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            ))
            imageView.visibility = View.INVISIBLE
            imageViews.add(imageView)
        }
        imageIndex = imageCount - 1
        imageViews[imageIndex].visibility = View.VISIBLE
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs:AttributeSet) : super(context, attrs){
        init(context)
    }

    constructor(context: Context, attrs:AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(context)
    }

    /**
     * placeholderDrawable is lateinit and loadImage reads it, so it is set here first; each
     * constructor calls this.
     */
    private fun init(context: Context){
        val color = context.applicationContext.resources.getColor(R.color.transparent)
        placeholderDrawable = ColorDrawable(color)
        initViews()
    }
}
