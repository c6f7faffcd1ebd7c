/*
 * Transform filter that rotates the image about the z axis and enlarges it uniformly so the
 * rotated frame still covers the output. The constructor ratio is kept at 1 or more. Each
 * setRotation call rebuilds the 4x4 matrix from identity and hands it to setTransform3D.
 */
package com.bytedance.bdtracker

import android.opengl.Matrix

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTransformFilter

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class AspectRotationFilter : GPUImageTransformFilter {
    private var rotation = 0.0f
    private var ratio = 0.0f
    private val transformMatrix = FloatArray(16)

    @JvmOverloads
    constructor(mRatio: Float = 1.0f) {
        ratio = mRatio
        for (i in 0..15) {
            transformMatrix[i] = 0.0f
        }
        setIgnoreAspectRatio(false)
        // A ratio below 1 is inverted, e.g. 0.5 becomes 2, so the scale formula always gets the
        // larger side over the smaller.
        if (ratio < 1.0) {
            ratio = 1.0f / ratio
        }
    }

    fun setRotation(rotation: Float) {
        this.rotation = rotation
        val abs = abs(Math.toRadians(this.rotation.toDouble()))
        // Scale is |cos θ| + ratio·|sin θ|. For 45° with ratio 1 that is
        // about 1.414. Exactly 0° uses 1.
        val sin = if (this.rotation == 0.0f) 1.0f else (Math.abs(cos(abs)) + ratio * Math.abs(sin(abs))).toFloat()
        Matrix.setIdentityM(transformMatrix, 0)
        Matrix.rotateM(transformMatrix, 0, this.rotation, 0.0f, 0.0f, 1.0f)
        Matrix.scaleM(transformMatrix, 0, sin, sin, 1.0f)
        setTransform3D(transformMatrix)
    }
}
