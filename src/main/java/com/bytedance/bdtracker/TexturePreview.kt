/*
 * Supplies a TextureView-backed camera preview: it inflates the texture layout into the parent,
 * exposes the view's SurfaceTexture as the output and reports readiness through the base class.
 * Each time the texture appears or resizes, the listener records the new size, reapplies the
 * rotation transform and notifies readiness; setDisplayRotation also reapplies the transform.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.kedian.wei.R

class TexturePreview(context: Context, parent: ViewGroup) : CameraPreview() {

    /**
     * With a non-null parent, View.inflate attaches the layout and returns the parent, so the
     * lookup searches the parent's hierarchy.
     */
    private val textureView: TextureView = View.inflate(context, R.layout.layout_camera_texture_view, parent)
            .findViewById<TextureView>(R.id.camera_ttv_texture_view) as TextureView

    init {
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            // 创建时
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                setPreviewSize(width, height)
                applyTransform()
                notifyReady()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                setPreviewSize(width, height)
                applyTransform()
                notifyReady()
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

            // Returning true lets the TextureView release the SurfaceTexture itself; the recorded
            // size is reset to 0x0.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                setPreviewSize(0, 0)
                return true
            }

        }
    }

    private var rotation: Int = 0

    override val output: Any
        get() {
            return surfaceTexture
        }

    private fun createSurface(): Surface = Surface(textureView.surfaceTexture)

    val surfaceTexture: SurfaceTexture
        get() = textureView.surfaceTexture

    override val view: View = textureView

    override val outputType: Class<*>
        get() = SurfaceTexture::class.java

    /**
     * Every read wraps the current SurfaceTexture in a new Surface.
     */
    override val surface: Surface
        get() = createSurface()

    override fun isReady(): Boolean  = textureView.surfaceTexture != null


    override fun setBufferSize(width: Int, height: Int) {
        textureView.surfaceTexture.setDefaultBufferSize(width, height)
    }

    override fun setDisplayRotation(rotation: Int) {
        this.rotation = rotation
        applyTransform()
    }

    /**
     * For 90 or 270 the four corners are remapped with setPolyToPoly; for example width 1080 and
     * height 1920 at 90 map (0,0) to (0,1920) and (1080,0) to (0,0). 180 rotates about the centre;
     * other values keep the identity matrix.
     */
    fun applyTransform() {
        val matrix = Matrix()
        if (rotation % 180 == 90) {
            val width = previewWidth()
            val height = previewHeight()
            matrix.setPolyToPoly(floatArrayOf(0f, 0f, width.toFloat(), 0f, 0f, height.toFloat(), width.toFloat(), height.toFloat()), 0, if (rotation == 90) floatArrayOf(0f, height.toFloat(), 0f, 0f, width.toFloat(), height.toFloat(), width.toFloat(), 0f) else floatArrayOf(width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, 0f, 0f, height.toFloat()), 0, 4)
        } else if (rotation == 180) {
            matrix.postRotate(180.0f, previewWidth().toFloat() / 2.0f, previewHeight().toFloat() / 2.0f)
        }
        textureView.setTransform(matrix)
    }
}
