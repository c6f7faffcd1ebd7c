/*
 * Shows one photo in a pager. It loads the source bitmap on an IO thread and hands it to the
 * shared filter manager. bindWithFilter picks between the cached source, the cached filtered
 * bitmap and a fresh render. Render results come back through filterCallback, which shows the
 * filtered bitmap and marks the item filtered. A selected rotate-crop param adds a crop overlay
 * over the image's on-screen rect, and a long press shows the unfiltered source until release.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.view.View

import com.kedian.wei.R
import com.ss.android.evvidex.common.base.adapter.BaseReusePagerAdapter
import com.ss.android.evvidex.common.entity.PhotoUpImageItem
import com.ss.android.evvidex.common.model.bean.PhotoFilterModel
import com.ss.android.evvidex.common.util.BitmapUtil
import com.ss.android.evvidex.publish.adjust.FilterImageView
import com.ss.android.evvidex.publish.adjust.panel.rotate.RatioCropView
import com.ss.android.evvidex.publish.adjust.params.RotateCropParam

import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action2

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FilterPagerHolder(
    private val pageLifecycle: PageLifecycle,
    context: Context,
    pItemView: View,
    val maxWidth: Int,
    val maxHeight: Int,
    private val gpuImageManager: AdjustFilterManager
) : BaseReusePagerAdapter.Holder<Any>(pItemView) {

    /**
     * Decoded from originPath, capped at maxWidth by maxHeight, and reused while the path matches
     * and the bitmap is not recycled.
     */
    var sourceBitmap: Bitmap? = null
    var filteredBitmap: Bitmap? = null
    /**
     * Path that sourceBitmap was decoded from, used as the cache key in loadOrCacheBitmap.
     */
    private var originPath: String? = null
    var loadSubscription: Subscription? = null
        private set
    val itemView: View = pItemView
    val filterImageView: FilterImageView = itemView.findViewById(R.id.iv_filter_photo)
    val filterProcessor = GpuImageAdjuster(context)
    /**
     * Looked up on first use, so binds that never crop never search for the crop view.
     */
    private val cropViewLazy = lazy { pItemView.findViewById<RatioCropView>(R.id.filter_photo_pager_v_crop) }
    private val cropView: RatioCropView get() = cropViewLazy.value

    /**
     * Runs for each render result. When the task carries a selected rotate-crop param, it resets
     * the view's transform before showing the bitmap and redraws the crop overlay.
     */
    private val filterCallback = object : Action2<BaseAdjustFilterManager.FilterTask, Bitmap> {
        override fun action(genGpuModel: BaseAdjustFilterManager.FilterTask, bitmap: Bitmap) {
            filteredBitmap = bitmap
            val param = genGpuModel.filterParams?.firstOrNull { it is RotateCropParam }
            if (param is RotateCropParam && param.selected) {
                filterImageView.reset()
                filterImageView.setImageBitmap(bitmap)
                updateCropView(param)
            } else {
                filterImageView.setImageBitmap(bitmap)
            }
            (item as PhotoUpImageItem?)?.filterModel?.filtered = true
        }
    }

    override fun updateWithItem(o: Any) {
        bind(o as PhotoUpImageItem)
    }

    /**
     * Creates a filter model when none is set, because renderFilter reads its fields directly.
     */
    fun bind(item: PhotoUpImageItem) {
        if (item.filterModel == null) item.filterModel = PhotoFilterModel()
        filterImageView.setEmpty()
        // A long press shows the unfiltered source. Release restores the filtered image, rendering
        // again if no usable cached result exists.
        filterImageView.setOnLongPressReleaseListener(object : FilterImageView.LongPressReleaseListener {
            override fun onLongPress() {
                loadOrCacheBitmap(item) { bitmap, _ -> filterImageView.setImageBitmap(bitmap) }
            }

            override fun onRelease() {
                loadFilteredBitmap(item) { bitmap ->
                    filterImageView.setImageBitmap(bitmap)
                }
            }
        })
        filterImageView.reset()
        bindWithFilter(item)
    }

    fun resetFilterView() = filterImageView.reset()

    /**
     * The body runs 50 ms later, so param.selected and the other flags are read as they are then,
     * not at call time.
     */
    private fun updateCropView(param: RotateCropParam) {
        cropView.postDelayed({
            if (param.selected) {
                computeContentRect()?.let {
                    val content = RectF(it)
                    cropView.setDarkRect(content)
                    cropView.keepRatio = param.ratio > 0
                    // A fixed ratio resets the light rect on every call. A free ratio (ratio ≤ 0)
                    // sets it only once, so later calls keep the user's rect.
                    if (cropView.keepRatio || !param.cropAreaInit) {
                        param.cropAreaInit = true
                    // A saved relative rect is restored unless the ratio changed. In that case the
                    // flag is cleared and the rect is refitted to the ratio.
                    if (param.showRectF != null && !param.ratioChanged) {
                        cropView.setLightRateRect(param.showRectF!!.toRectF())
                    } else {
                            param.ratioChanged = false
                            cropView.setLightRect(fitRectToRatio(content, param.ratio))
                        }
                    }
                    cropView.setVisible(true)
                }
            } else {
                cropView.setVisible(false)
            }
        }, 50)
    }

    fun applyCropFromItem(item: PhotoUpImageItem) {
        val param = item.adjustParams.firstOrNull { it is RotateCropParam }
        if (param is RotateCropParam) {
            updateCropView(param)
        }
    }

    fun getCropRateRect(): RectF = cropView.getCropRateRect()

    fun setCropParam(param: RotateCropParam) = updateCropView(param)

    /**
     * Centers the largest rect of the given width/height ratio inside content. Example: content
     * 100x200 with ratio 1 gives curRatio 0.5 and newH 100, so offset 50 yields a centered 100x100
     * rect. A ratio ≤ 0 or an empty content returns an unchanged copy.
     */
    private fun fitRectToRatio(content: RectF, ratio: Float): RectF {
        val rect = RectF(content)
        val contentW = rect.width()
        val contentH = rect.height()

        if (ratio > 0 && contentW > 0 && contentH > 0) {
            val curRatio = contentW / contentH

            if (curRatio < ratio) {
                val newH = contentW / ratio
                val offset = (contentH - newH) / 2f
                rect.top = content.top + offset
                rect.bottom = content.bottom - offset
            } else {
                val newW = contentH * ratio
                val offset = (contentW - newW) / 2f
                rect.left = content.left + offset
                rect.right = content.right - offset
            }
        }

        return rect
    }

    /**
     * ignoreStatus forces a transform reset. On the unfiltered path, a freshly decoded bitmap also
     * resets it, while a cached one keeps the current zoom.
     */
    fun bindWithFilter(item: PhotoUpImageItem, ignoreStatus: Boolean = false) {
        val param = item.adjustParams.firstOrNull { it is RotateCropParam }
        if (item.needFilter()) {
            loadFilteredBitmap(item) { b ->
                if (ignoreStatus) {
                    filterImageView.setImageBitmap(b)
                    filterImageView.reset()
                } else {
                    filterImageView.setImageBitmap(b)
                }

                if (param is RotateCropParam && param.selected) {
                    applyCropFromItem(item)
                }
            }
        } else {
            loadOrCacheBitmap(item) { b, isNew ->
                if (isNew || ignoreStatus) {
                    filterImageView.setImageBitmap(b)
                    filterImageView.reset()
                } else {
                    filterImageView.setImageBitmap(b)
                }

                if (param is RotateCropParam && param.selected) {
                    applyCropFromItem(item)
                }
            }
        }
    }
    /**
     * Centers the scaled image inside the measured view. Example: a 1080x1920 view with 1080x810
     * content gives offsets 0 and 555, so the rect spans y 555 to 1365.
     */
    private fun computeContentRect(): RectF? {
        val contentWidth = filterImageView.scaledContentWidth
        val contentHeight = filterImageView.scaledContentHeight
        val offsetX = (filterImageView.measuredWidth - contentWidth) / 2f
        val offsetY = (filterImageView.measuredHeight - contentHeight) / 2f
        return RectF(offsetX, offsetY, offsetX + contentWidth, offsetY + contentHeight)
    }

    /**
     * Decodes on the IO scheduler and delivers on the main thread. Errors are only logged, so the
     * callback does not run on failure.
     */
    private fun loadBitmapAsync(path: String, callback: (Bitmap?) -> Unit) {
        loadSubscription = Observable.just(path)
            .map { BitmapUtil.readBitmapFromFileDescriptor(it, maxWidth, maxHeight) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                originPath = path
                sourceBitmap = it
                callback(it)
            }, LogErrorAction, NoOpAction)
    }

    /**
     * Decodes again when nothing is cached, the path differs, or the bitmap is null or recycled.
     * The Boolean tells the callback whether the bitmap was just decoded.
     */
    private fun loadOrCacheBitmap(item: PhotoUpImageItem, function: (Bitmap?, Boolean) -> Unit) {
        if (originPath.isNullOrEmpty() || item.originShowPath != originPath
            || sourceBitmap == null || sourceBitmap!!.isRecycled
        ) {
            loadBitmapAsync(item.originShowPath) { function(it, true) }
        } else {
            function(sourceBitmap, false)
        }
    }

    /**
     * The result arrives later through filterCallback, not as a return value.
     */
    private fun renderFilter(item: PhotoUpImageItem, bitmap: Bitmap) {
        gpuImageManager.submit(
            filterProcessor,
            bitmap,
            item.filterModel.filterId,
            item.filterModel.filterType,
            item.filterModel.filterProgress,
            filterImageView.hashCode(),
            filterCallback,
            null,
            item.adjustParams
        )
    }

    /**
     * A null source ends here without calling function.
     */
    private fun loadFilteredBitmap(item: PhotoUpImageItem, function: (Bitmap) -> Unit) {
        loadOrCacheBitmap(item) { bitmap, isNew ->
            bitmap ?: return@loadOrCacheBitmap

            if (!item.needFilter()) {
                function(bitmap)
            } else {
                // A fresh source is shown at once and then filtered, so the filtered result
                // replaces it when filterCallback runs.
                if (isNew) {
                    function(bitmap)
                    renderFilter(item, bitmap)
                } else if (item.filterChanged()) {
                    renderFilter(item, bitmap)
                } else if (filteredBitmap != null && !filteredBitmap!!.isRecycled) {
                    function(filteredBitmap as Bitmap)
                } else {
                    renderFilter(item, bitmap)
                }
            }
        }
    }
}
