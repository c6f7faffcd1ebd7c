/*
 * Applies a colour lookup table and a chain of adjustment filters to a bitmap on the GPU, caching
 * the prepared image and filter chain between calls. filterBitmap drives the flow: it crop-rotates
 * the input, loads the lookup bitmap, builds a FilterChainFilter from the active adjustment
 * params, and hands image and chain to GPUImage, then pads the result onto a square canvas when a
 * border is active. The chain is rebuilt only when the source bitmap, the lookup table id or some
 * param changes; otherwise only the lookup intensity is refreshed. release frees the GPU image and
 * the decoded mask bitmaps.
 */
package com.bytedance.bdtracker

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.util.SparseArray
import androidx.annotation.DrawableRes
import com.kedian.wei.R
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam
import com.ss.android.evvidex.publish.adjust.params.BeautifyParam
import com.ss.android.evvidex.publish.adjust.params.BorderParam
import com.ss.android.evvidex.publish.adjust.params.ContrastParam
import com.ss.android.evvidex.publish.adjust.params.ExposureParam
import com.ss.android.evvidex.publish.adjust.params.FadeParam
import com.ss.android.evvidex.publish.adjust.params.GrainParam
import com.ss.android.evvidex.publish.adjust.params.HSLParam
import com.ss.android.evvidex.publish.adjust.params.HighlightParam
import com.ss.android.evvidex.publish.adjust.params.PosterizeParam
import com.ss.android.evvidex.publish.adjust.params.RotateCropParam
import com.ss.android.evvidex.publish.adjust.params.SaturationParam
import com.ss.android.evvidex.publish.adjust.params.ShadowParam
import com.ss.android.evvidex.publish.adjust.params.SharpenParam
import com.ss.android.evvidex.publish.adjust.params.TemperatureParam
import com.ss.android.evvidex.publish.adjust.params.TintParam
import com.ss.android.evvidex.publish.adjust.params.VignetteParam
import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter
import java.io.File
import java.lang.ref.WeakReference

/**
 * Holds per-instance GPU state, so one instance serves one image pipeline; the lookup bitmap cache
 * in the companion is shared by all instances.
 */
class GpuImageAdjuster(private val context: Context) {
    private var gpuImage: GPUImage
    /**
     * Reused across rebuilds: loadLookupFilter reconfigures this same object, and filterBitmap
     * adds it to each new chain.
     */
    private var lookupFilter: GPUImageLookupFilter
    /**
     * Width over height of the last crop-rotated bitmap; cropRotateBitmap writes it before
     * addAdjustFilters reads it for AspectRotationFilter.
     */
    private var aspectRatio: Float = 1f

    /**
     * This field and the three below form the cache key filterBitmap checks to decide whether the
     * filter chain must be rebuilt.
     */
    private var lastGenerationId: Int = 0
    private var currentFilterId: Int = -1
    private var lastWidth: Int = 0
    private var lastHeight: Int = 0
    /**
     * True only while gpuImage holds an image and a non-empty chain; false forces a rebuild on the
     * next call.
     */
    private var imageSet: Boolean = false

    /**
     * Decoded lazily the first time a grain filter is added and reused until release recycles it.
     */
    private var grainMask: Bitmap? = null

    private var fadeMask: Bitmap? = null

    init {
        gpuImage = GPUImage(context)
        lookupFilter = GPUImageLookupFilter()
    }

    /**
     * Returns null when no usable case matches both the id and the URL (compared with filterType)
     * or the lookup file is absent on disk. Otherwise it returns the shared lookupFilter with
     * bitmap and intensity set and records the id in currentFilterId.
     */
    private fun loadLookupFilter(lookupTableId: Int, lookupTableUrl: String?, level: Int): GPUImageLookupFilter? {

        val casesFiltered = FilterLookupManager.getInstance().getUsableCases().filter {
            if (it.filterId != lookupTableId) {
                false
            } else if (it.filterType.isNotEmpty() &&
                it.filterType == lookupTableUrl) {
                true
            } else false
        }
        val cases = if (casesFiltered.isEmpty()) {
            return null
        } else {
            casesFiltered
        }

        // When several cases match, only the first one's URL picks the file name.
        val lookupUrl = cases.first().lookupTableUrl
        val fileName =
            FilterLookupManager.getInstance().toFileName(lookupUrl)
        val filterLookupFile =
            File(FilterLookupManager.getInstance().getLookupTableDir() + File.separator + fileName)
        if (!filterLookupFile.exists()) {
            return null
        }
        // The cache is keyed by lookupTableId only and holds weak references, so a bitmap may be
        // collected and decoded again on a later call.
        val cachedBitmap = synchronized(bitmapCache) { bitmapCache[lookupTableId]?.get() }
        // A recycled cached bitmap is treated as a miss; a failed decode makes the whole load
        // return null.
        val bitmap = if (cachedBitmap == null || cachedBitmap.isRecycled) {
            BitmapFactory.decodeFile(filterLookupFile.absolutePath)?.takeIf { !it.isRecycled }?.also {
                logCacheEvent(lookupTableId, it, "decoded")
                synchronized(bitmapCache) { bitmapCache.put(lookupTableId, WeakReference(it)) }
            } ?: return null
        } else {
            logCacheEvent(lookupTableId, cachedBitmap, "cached")
            cachedBitmap
        }

        lookupFilter.setBitmap(bitmap)
        // Level is a percentage: level 75 gives intensity 0.75.
        lookupFilter.setIntensity(level * 0.01f)
        currentFilterId = lookupTableId
        return lookupFilter
    }

    /**
     * Appends one filter per active param, in list order, so list order is the order filters run
     * in the chain. Each handled param has its changed flag cleared, which keeps the next
     * filterBitmap call from rebuilding for it again.
     */
    private fun addAdjustFilters(
        filterChain: FilterChainFilter,
        adjustParams: List<AdjustFilterParam>,
    ) {
        for (it in adjustParams) {
            if (!it.active()) {
                continue
            }
            it.changed = false
            if (it is RotateCropParam) {
                // A RotateCropParam with progress 0 adds no filter, though cropRotateBitmap may
                // still rotate or crop by direction and rect.
                if (it.progress != 0) {
                    filterChain.addFilter(AspectRotationFilter(aspectRatio).apply {
                        setRotation(it.toFilterParam()[0] as Float)
                    })
                }
            } else if (it is ExposureParam) {
                filterChain.addFilter(GPUImageExposureFilter().apply {
                    setExposure(it.toFilterParam()[0] as Float)
                })
            } else if (it is ContrastParam) {
                filterChain.addFilter(GPUImageContrastFilter().apply {
                    setContrast(it.toFilterParam()[0] as Float)
                })
            } else if (it is HighlightParam) {
                filterChain.addFilter(GPUImageHighlightShadowFilter().apply {
                    setHighlights(it.toFilterParam()[0] as Float)
                })
            } else if (it is ShadowParam) {
                // Highlights and shadows each get their own GPUImageHighlightShadowFilter instead
                // of sharing one.
                filterChain.addFilter(GPUImageHighlightShadowFilter().apply {
                    setShadows(it.toFilterParam()[0] as Float)
                })
            } else if (it is SaturationParam) {
                filterChain.addFilter(GPUImageSaturationFilter().apply {
                    setSaturation(it.toFilterParam()[0] as Float)
                })
            } else if (it is TemperatureParam) {
                filterChain.addFilter(GPUImageWhiteBalanceFilter().apply {
                    setTemperature(it.toFilterParam()[0] as Float)
                })
            } else if (it is TintParam) {
                filterChain.addFilter(GPUImageWhiteBalanceFilter().apply {
                    setTint(it.toFilterParam()[0] as Float)
                })
            } else if (it is SharpenParam) {
                filterChain.addFilter(GPUImageSharpenFilter().apply {
                    setSharpness(it.toFilterParam()[0] as Float)
                })
            } else if (it is VignetteParam) {
                filterChain.addFilter(VignetteFilter().apply {
                    setAlpha(it.toFilterParam()[0] as Float)
                })
            } else if (it is GrainParam) {
                filterChain.addFilter(GrainFilter().apply {
                    setGrainAmount(it.toFilterParam()[0] as Float)
                    // reload the mask when it was never decoded or has been recycled
                    val currentMask = this@GpuImageAdjuster.grainMask
                    if (currentMask == null || currentMask.isRecycled) {
                        this@GpuImageAdjuster.grainMask = decodeDrawable(R.drawable.grain_mask)
                    }
                    // If decoding failed the mask stays null and the filter is added without a
                    // bitmap.
                    this@GpuImageAdjuster.grainMask?.let { mask -> setBitmap(mask) }
                })
            } else if (it is FadeParam) {
                filterChain.addFilter(GPUImageAlphaBlendFilter().apply {
                    setMix(it.toFilterParam()[0] as Float)
                    // reload the mask when it was never decoded or has been recycled
                    val currentMask = this@GpuImageAdjuster.fadeMask
                    if (currentMask == null || currentMask.isRecycled) {
                        this@GpuImageAdjuster.fadeMask = decodeDrawable(R.drawable.fade_mask)
                    }
                    this@GpuImageAdjuster.fadeMask?.let { mask -> setBitmap(mask) }
                })
            } else if (it is BeautifyParam) {
                filterChain.addFilter(BeautifyFilter().apply {
                    setIntensity(it.toFilterParam()[0] as Float)
                })
            } else if (it is HSLParam) {
                val hslFilter = HslFilter()
                // Each FloatArray is passed with its position in the param array as the index;
                // entries of other types are skipped.
                it.toFilterParam().forEachIndexed { index, value ->
                    if (value is FloatArray) hslFilter.setHslValues(index, value)
                }
                filterChain.addFilter(hslFilter)
            } else if (it is PosterizeParam) {
                filterChain.addFilter(PosterizeFilter().apply {
                    val paramArray = it.toFilterParam()
                    // A zero level leaves that colour unset, so only non-zero levels reach the
                    // filter.
                    if (paramArray[0] as Float != 0f) {
                        setFirstColorLevel(it.selectColor[0], paramArray[0] as Float)
                    }
                    if (paramArray[1] as Float != 0f) {
                        setSecondColorLevel(it.selectColor[1], paramArray[1] as Float)
                    }
                })
            } else if (it is BorderParam) {
                filterChain.addFilter(ScaleFilter().apply {
                    // The border value shrinks the image: a value of 0.1 gives scale 0.9.
                    setScale(1f - (it.toFilterParam()[0] as Float))
                })
            }
        }
    }

    private fun decodeDrawable(@DrawableRes id: Int): Bitmap? {
        return BitmapFactory.decodeResource(context.resources, id)
    }

    /**
     * Rotates first, then crops, and records the output aspect ratio. Without a RotateCropParam,
     * or with normal direction and no rect, the input bitmap is returned as is.
     */
    private fun cropRotateBitmap(
        adjustParams: List<AdjustFilterParam>?,
        bitmap: Bitmap
    ): Bitmap {
        val rotateParam = adjustParams?.asSequence()
            ?.filterIsInstance<RotateCropParam>()?.firstOrNull()
        var outputBitmap = bitmap
        // The crop rect holds fractions of the rotated image, so width and height are swapped for
        // 90 and 270 degree turns.
        rotateParam?.takeIf { !it.normalDirection() || it.rectF != null }?.let { param -> // rotate when needed
            if (!param.normalDirection()) {
                val matrix = Matrix().apply {
                    postRotate(param.direction.toFloat())
                }
                outputBitmap =
                    Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                    )
            }
            // crop when a non-empty crop rect is set
            param.rectF?.takeIf { it.width() > 0 && it.height() > 0 }?.let { rectF ->
                val swap = (param.direction / 90) % 2 == 1
                // Example: a 400x300 source turned 90 degrees has swap true, w 300 and h 400; a
                // rect left of 0.1 starts the crop at x 30.
                val w = if (swap) bitmap.height else bitmap.width
                val h = if (swap) bitmap.width else bitmap.height
                val cropRect = Rect(
                    (rectF.left * w).toInt(),
                    (rectF.top * h).toInt(),
                    (rectF.right * w).toInt(),
                    (rectF.bottom * h).toInt()
                )
                outputBitmap =
                    Bitmap.createBitmap(
                        outputBitmap,
                        cropRect.left,
                        cropRect.top,
                        cropRect.right - cropRect.left,
                        cropRect.bottom - cropRect.top
                    )
            }
        }

        // Set on every call, including when no rotation or crop happened.
        aspectRatio = outputBitmap.width.toFloat() / outputBitmap.height.toFloat()
        return outputBitmap
    }

    // Centers the bitmap on a white square canvas when an active border is set.
    private fun applyBorder(
        adjustParams: List<AdjustFilterParam>?,
        bitmap: Bitmap,
        width: Int,
        height: Int
    ): Bitmap {
        // Example: width 400 and height 300 give srcRect (0, 50, 400, 350), placing the image
        // vertically centred on a square whose side is the filtered bitmap's width.
        if (adjustParams?.any { it is BorderParam && it.active() } != true) {
            return bitmap
        }
        val srcRect: Rect
        val borderSize: Int
        if (width > height) {
            borderSize = bitmap.width
            srcRect = Rect(0, (width - height) / 2, width, (width + height) / 2)
        } else {
            borderSize = bitmap.height
            srcRect = Rect((height - width) / 2, 0, (height + width) / 2, height)
        }
        val output = Bitmap.createBitmap(borderSize, borderSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, null, srcRect, null)
        return output
    }

    /**
     * Returns null for a recycled input. When the chain ends up empty it returns the crop-rotated
     * bitmap without GPU work and without the border step. Otherwise it returns the GPU result
     * passed through applyBorder, reusing the prepared image and chain when nothing in the cache
     * key changed.
     */
    fun filterBitmap(
        bitmap: Bitmap,
        lookupTableId: Int,
        lookupTableUrl: String?,
        level: Int,
        adjustParams: List<AdjustFilterParam>?,
    ): Bitmap? {
        if (bitmap.isRecycled) {
            return null
        }
        val currentGenerationId = bitmap.generationId
        var w = lastWidth
        var h = lastHeight
        // Must be read before addAdjustFilters clears the flags during the rebuild.
        val filtersChanged = adjustParams?.any { it.changed } == true
        if (!imageSet || currentFilterId != lookupTableId || lastGenerationId != currentGenerationId || filtersChanged) {
            val processedBitmap = cropRotateBitmap(adjustParams, bitmap)
            w = processedBitmap.width
            h = processedBitmap.height
            lastWidth = w
            lastHeight = h
            lastGenerationId = currentGenerationId
            // Must follow cropRotateBitmap so that an AspectRotationFilter added later sees the
            // new aspectRatio.
            val lookupFilter = loadLookupFilter(lookupTableId, lookupTableUrl, level)
            val filterChain = FilterChainFilter()
            if (lookupFilter != null) {
                filterChain.addFilter(this.lookupFilter)
            } else {
                // Resetting the id means a later call with the same lookupTableId still rebuilds
                // and retries the load.
                currentFilterId = -1
            }
            adjustParams?.let { addAdjustFilters(filterChain, it) }
            // A null filter list is treated like an empty one.
            if (filterChain.getFilters()?.isEmpty() != false) {
                imageSet = false
                return processedBitmap
            }
            gpuImage.setImage(processedBitmap)
            gpuImage.setFilter(filterChain)
            imageSet = true
        }
        // Runs on cached calls too, so intensity follows level without rebuilding the chain.
        lookupFilter.setIntensity(level * 0.01f)
        val filteredBitmap = gpuImage.bitmapWithFilterApplied
        return applyBorder(adjustParams, filteredBitmap, w, h)
    }

    /**
     * After this the next filterBitmap rebuilds, and the masks are decoded again if grain or fade
     * is used.
     */
    fun release() {
        gpuImage.deleteImage()
        imageSet = false
        fadeMask?.recycle()
        fadeMask = null
        grainMask?.recycle()
        grainMask = null
    }

    companion object GlSupport {

        /**
         * Guarded by synchronized blocks in loadLookupFilter because it is shared by all
         * instances.
         */
        private val bitmapCache = SparseArray<WeakReference<Bitmap>>()

        @JvmStatic
        fun isGles2Supported(context: Context): Boolean {
            // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL
            // ES 2.0 or higher.
            return (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .deviceConfigurationInfo.reqGlEsVersion >= 0x20000
        }
    }

    private fun logCacheEvent(
        lookupTableId: Int,
        bitmap: Bitmap,
        reason: String
    ) {
    }
}
