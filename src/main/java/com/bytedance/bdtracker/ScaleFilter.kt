/*
 * Transform filter that scales the image uniformly in x and y, and on initialization sets the GL
 * clear color to opaque white from the background fields.
 */
package com.bytedance.bdtracker

import android.opengl.GLES20
import android.opengl.Matrix

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter

class ScaleFilter : GPUImageTransformFilter() {
    private var scale = 0.0f
    val backgroundRed = 1.0f
    val backgroundGreen = 1.0f
    val backgroundBlue = 1.0f

    fun setScale(scale: Float) {
        this.scale = scale
        // Builds the matrix from identity on every call, so scales replace each other rather than
        // accumulate.
        val data = FloatArray(16)
        Matrix.setIdentityM(data, 0)
        Matrix.scaleM(data, 0, scale, scale, 1.0f)
        setTransform3D(data)
    }

    override fun onInitialized() {
        super.onInitialized()
        GLES20.glClearColor(backgroundRed, backgroundGreen, backgroundBlue, 1.0f)
    }
}
