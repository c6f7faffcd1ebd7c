/*
 * Vignette filter that darkens each pixel in proportion to its pixel distance from the output
 * center, scaled by alpha. Center and radius are recomputed on output size changes, and the alpha
 * uniform is sent on initialization. The darkening reaches zero at half the radius divided by
 * alpha.
 */
package com.bytedance.bdtracker

import android.opengl.GLES20

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

import kotlin.math.min

class VignetteFilter : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    private var alphaLocation = 0
    private var radiusLocation = 0
    private var centerXLocation = 0
    private var centerYLocation = 0
    private var alpha = 0f

    override fun onInit() {
        super.onInit()
        alphaLocation = GLES20.glGetUniformLocation(program, "alpha")
        radiusLocation = GLES20.glGetUniformLocation(program, "radius")
        centerXLocation = GLES20.glGetUniformLocation(program, "centerX")
        centerYLocation = GLES20.glGetUniformLocation(program, "centerY")
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        // Example: 1000x800 output with alpha 0.5 gives a radius of 0.5·800·0.5 = 200. A pixel 100
        // px from center gets darken 1 − 100/100·0.5 = 0.5, and one 200 px away gets 0. setAlpha
        // only stores the value, so a new alpha shows up here and in the uniform only when this
        // method or onInitialized runs next.
        setFloat(radiusLocation, (1 - alpha) * min(width, height) * 0.5f)
        // gl_FragCoord is in window pixels, so the center is given in pixels, as half the width
        // and height.
        setFloat(centerXLocation, (width / 2.0).toFloat())
        setFloat(centerYLocation, (height / 2.0).toFloat())
    }

    override fun onInitialized() {
        super.onInitialized()
        uploadAlpha()
    }

    fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    private fun uploadAlpha() {
        setFloat(alphaLocation, alpha)
    }

    companion object {
        const val FRAGMENT_SHADER = "uniform highp float alpha;\n" +
                "uniform highp float radius;\n" +
                "uniform highp float centerX;\n" +
                "uniform highp float centerY;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "void main() {\n" +
                "    highp vec2 centerPoint = vec2(centerX, centerY);\n" +
                "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    highp float distance = distance(gl_FragCoord.xy, centerPoint);\n" +
                "    highp float darken = 1.0 - (distance / (radius*0.5) * alpha);\n" +
                "    gl_FragColor = vec4(textureColor.rgb*darken,textureColor.a);\n" +
                "}"
    }
}
