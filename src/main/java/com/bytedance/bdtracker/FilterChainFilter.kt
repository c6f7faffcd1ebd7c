/*
 * Runs a sequence of GPUImage filters as one filter, with each pass reading the previous pass's
 * output texture. Filter groups in the list are flattened into mergedFilters, which is what onDraw
 * walks, while the filters list is what gets initialized, resized and destroyed.
 * onOutputSizeChanged allocates one offscreen framebuffer and texture for every pass except the
 * last. onDraw does nothing until those exist, so a size change must follow init before anything
 * is drawn. The last pass draws into whatever framebuffer the caller has bound.
 */
package com.bytedance.bdtracker

import android.annotation.SuppressLint
import android.opengl.GLES20

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.util.Rotation
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil

class FilterChainFilter @JvmOverloads constructor(
    private var filters: MutableList<GPUImageFilter>? = null
) : GPUImageFilter() {

    /** 最终渲染的filter（FilterGroup被打平）  */
    private var mergedFilters: MutableList<GPUImageFilter>? = null

    /**
     * Both arrays hold mergedFilters.size - 1 GL names, one per pass that renders offscreen; they
     * are null before sizing and after destroyFramebuffers.
     */
    private var framebuffers: IntArray? = null
    private var textures: IntArray? = null

    /**
     * Corners of the full clip-space square, with x and y each running from -1 to 1, two floats
     * per vertex.
     */
    private val cubeVertices = floatArrayOf(
        -1.0f, -1.0f,
        1.0f, -1.0f,
        -1.0f, 1.0f,
        1.0f, 1.0f
    )

    /**
     * Direct buffers in native byte order, because GL reads client-side vertex arrays from native
     * memory.
     */
    private val cubeBuffer: FloatBuffer
    private val textureBuffer: FloatBuffer
    private val rotatedTextureBuffer: FloatBuffer

    init {
        // Without a list, mergedFilters stays null and onDraw returns early until addFilter runs
        // mergeFilters.
        if (filters == null) {
            this.filters = ArrayList()
        } else {
            mergeFilters()
        }
        // Each float takes four bytes; position(0) rewinds after put so that GL reads from the
        // first value.
        cubeBuffer = ByteBuffer.allocateDirect(cubeVertices.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        cubeBuffer.put(cubeVertices).position(0)
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0)
        // Texture coordinates flipped vertically, used only by the last pass when the pass count
        // is even.
        val flippedTexCords = TextureRotationUtil.getRotation(Rotation.NORMAL, false, true)
        rotatedTextureBuffer = ByteBuffer.allocateDirect(flippedTexCords.size * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
        rotatedTextureBuffer.put(flippedTexCords).position(0)
    }

    /**
     * Returns the backing list itself rather than a copy.
     */
    fun getFilters(): List<GPUImageFilter>? {
        return filters
    }

    fun addFilter(filter: GPUImageFilter?) {
        if (filter == null) {
            return
        }
        // Re-merging keeps mergedFilters in step with filters. A chain that is already running
        // initializes the new filter and resizes its textures before the next draw.
        filters!!.add(filter)
        mergeFilters()
        // If no framebuffers were ever allocated, nothing is resized here, and drawing waits for
        // the next onOutputSizeChanged.
        runOnDraw {
            if (isInitialized) {
                filter.ifNeedInit()
                if (framebuffers != null) {
                    onOutputSizeChanged(outputWidth, outputHeight)
                }
            }
        }
    }

    override fun onInit() {
        super.onInit()
        // Groups are initialized as whole filters here, not child by child from the flattened
        // list.
        for (filter in filters!!) {
            filter.ifNeedInit()
        }
    }

    /**
     * Frees this chain's framebuffers and textures first, then each top-level filter, then the
     * base program.
     */
    override fun onDestroy() {
        destroyFramebuffers()
        for (filter in filters!!) {
            filter.destroy()
        }
        super.onDestroy()
    }

    /**
     * Each array is nulled after deletion so that onDraw stops drawing and a later call cannot
     * delete the same names twice.
     */
    private fun destroyFramebuffers() {
        if (textures != null) {
            GLES20.glDeleteTextures(textures!!.size, textures, 0)
            textures = null
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers!!.size, framebuffers, 0)
            framebuffers = null
        }
    }

    /**
     * Example: 3 merged passes give 2 framebuffers and 2 textures; a single pass gives empty
     * arrays, which still lets onDraw run; an empty merged list leaves both arrays null.
     */
    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        if (framebuffers != null) {
            destroyFramebuffers()
        }
        val size = filters!!.size
        // Sizes go to the top-level filters, not to the flattened list.
        for (i in 0 until size) {
            filters!![i].onOutputSizeChanged(width, height)
        }
        if (mergedFilters != null) {
            // This guard avoids IntArray(-1) when mergedFilters is empty.
            if (mergedFilters!!.size > 0) {
                val size = mergedFilters!!.size - 1
                framebuffers = IntArray(size)
                textures = IntArray(size)
                for (i in 0 until size) {
                    GLES20.glGenFramebuffers(1, framebuffers, i)
                    GLES20.glGenTextures(1, textures, i)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures!![i])
                    // Allocates storage of the output size with no initial pixels; a pass renders
                    // into it later.
                    GLES20.glTexImage2D(
                        GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
                        0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
                    )
                    // Linear filtering with no mipmaps and edge clamping keep the texture
                    // sampleable at sizes that are not powers of two.
                    GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat()
                    )
                    GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat()
                    )
                    GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                        GLES20.GL_CLAMP_TO_EDGE.toFloat()
                    )
                    GLES20.glTexParameterf(
                        GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                        GLES20.GL_CLAMP_TO_EDGE.toFloat()
                    )
                    // Attaches the texture as the framebuffer's colour target, so drawing into
                    // framebuffers[i] fills textures[i].
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers!![i])
                    GLES20.glFramebufferTexture2D(
                        GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, textures!![i], 0
                    )
                    // Unbinds both objects so that later GL calls do not touch this pass's
                    // framebuffer or texture.
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                }
            }
        }
    }

    /**
     * WrongCall is the lint check against calling onDraw directly, which this chain does for each
     * pass.
     */
    @SuppressLint("WrongCall")
    override fun onDraw(
        textureId: Int,
        cubeBuffer: FloatBuffer,
        textureBuffer: FloatBuffer
    ) {
        // Runs first so that work queued by addFilter happens before the readiness checks below.
        runPendingOnDrawTasks()
        if (!isInitialized || framebuffers == null || textures == null || mergedFilters == null) {
            return
        }
        val size = mergedFilters!!.size
        // The first ScaleFilter anywhere in the chain supplies the clear colour for every
        // offscreen pass; without one, the colour is opaque black.
        val scaleFilter = mergedFilters!!.firstOrNull() { it is ScaleFilter } as ScaleFilter?
        val lastIndex = size - 1
        var previousTexture = textureId
        for (i in 0 until size) {
            val filter = mergedFilters!![i]
            val isNotLast = i < lastIndex
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers!![i])
                if (scaleFilter != null) {
                    GLES20.glClearColor(
                        scaleFilter.backgroundRed,
                        scaleFilter.backgroundGreen,
                        scaleFilter.backgroundBlue,
                        1.0f
                    )
                } else {
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
                }
            }
            // Example with 3 passes: pass 0 uses the caller's buffers on the caller's texture,
            // pass 1 uses this chain's buffers, and pass 2 stays unflipped because 3 is odd. With
            // 2 passes, the last pass uses the flipped coordinates. With 1 pass, the 0 branch
            // matches first, so it draws straight to the bound target with the caller's buffers
            // and no flip.
            when (i) {
                0 -> filter.onDraw(previousTexture, cubeBuffer, textureBuffer)
                lastIndex -> filter.onDraw(
                    previousTexture,
                    this.cubeBuffer,
                    if (size % 2 == 0) rotatedTextureBuffer else this.textureBuffer
                )
                else -> filter.onDraw(previousTexture, this.cubeBuffer, this.textureBuffer)
            }
            // The texture just filled becomes the input of the next pass.
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                previousTexture = textures!![i]
            }
        }

    }

    /**
     * 展开所有group，保存到mergedFilters
     */
    fun mergeFilters() {
        if (filters == null) {
            return
        }
        // The same list object is kept and refilled, so the previous order is fully replaced.
        if (mergedFilters == null) {
            mergedFilters = ArrayList()
        } else {
            mergedFilters!!.clear()
        }
        for (filter in filters!!) {
            if (filter is GPUImageFilterGroup) {
                // Refreshes the group's own flattened list first, so nested groups come out as
                // single filters.
                filter.updateMergedFilters()
                val groupFilters = filter.mergedFilters
                // A group with no flattened filters adds nothing.
                if (groupFilters != null && groupFilters.isNotEmpty()) {
                    mergedFilters!!.addAll(groupFilters)
                }
            } else {
                mergedFilters!!.add(filter)
            }
        }
    }
}
