/*
 * Smooths an image on the GPU. The fragment shader reads each pixel and the eight neighbour
 * coordinates supplied by the 3x3 sampling parent, then mixes a colour-weighted average of them
 * into the pixel by intensity. The Kotlin side only keeps the intensity and passes it to the
 * shader's uniform: onInit finds the uniform and onInitialized sends the stored value.
 */
package com.bytedance.bdtracker

import android.opengl.GLES20

import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter

/**
 * Skin smoothing: each pixel is blended with the average of its 3x3 neighbourhood, weighted by
 * how close the neighbours are in colour (so edges stay sharp), by the intensity (0 = off, 1 = full).
 */
class BeautifyFilter : GPUImage3x3TextureSamplingFilter(FRAGMENT_SHADER) {
    /**
     * Location of the intensity uniform in the linked program; it is 0 until onInit has looked it
     * up.
     */
    private var intensityLocation = 0
    private var intensity = 0f

    override fun onInit() {
        super.onInit()
        intensityLocation = GLES20.glGetUniformLocation(program, "intensity")
    }

    override fun onInitialized() {
        super.onInitialized()
        // Re-sends the stored value now that the uniform's location is known, so an intensity set
        // before initialisation still takes effect.
        setIntensity(intensity)
    }

    fun setIntensity(intensity: Float) {
        this.intensity = intensity
        // The shader clamps the value to 0..1. At 0 the pixel is left as is, and at 0.5 the output
        // is halfway between the pixel and the weighted average.
        setFloat(intensityLocation, intensity)
    }

    companion object {
        /**
         * In take, a neighbour's weight is 1 - min(4 * RGB distance, 1): one 0.1 away counts 0.6,
         * and one 0.25 or more away counts 0. The centre counts 1, so eight identical neighbours
         * give sum/weight equal to the centre; alpha is averaged too.
         */
        const val FRAGMENT_SHADER = "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 leftTextureCoordinate;\n" +
                "varying vec2 rightTextureCoordinate;\n" +
                "varying vec2 topTextureCoordinate;\n" +
                "varying vec2 topLeftTextureCoordinate;\n" +
                "varying vec2 topRightTextureCoordinate;\n" +
                "varying vec2 bottomTextureCoordinate;\n" +
                "varying vec2 bottomLeftTextureCoordinate;\n" +
                "varying vec2 bottomRightTextureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float intensity;\n" +
                "vec4 centre;\n" +
                "vec4 sum;\n" +
                "float weight;\n" +
                "void take(vec2 coordinate) {\n" +
                "    vec4 c = texture2D(inputImageTexture, coordinate);\n" +
                "    float w = 1.0 - min(distance(c.rgb, centre.rgb) * 4.0, 1.0);\n" +
                "    sum += c * w;\n" +
                "    weight += w;\n" +
                "}\n" +
                "void main() {\n" +
                "    centre = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    sum = centre;\n" +
                "    weight = 1.0;\n" +
                "    take(leftTextureCoordinate);\n" +
                "    take(rightTextureCoordinate);\n" +
                "    take(topTextureCoordinate);\n" +
                "    take(topLeftTextureCoordinate);\n" +
                "    take(topRightTextureCoordinate);\n" +
                "    take(bottomTextureCoordinate);\n" +
                "    take(bottomLeftTextureCoordinate);\n" +
                "    take(bottomRightTextureCoordinate);\n" +
                "    gl_FragColor = mix(centre, sum / weight, clamp(intensity, 0.0, 1.0));\n" +
                "}"
    }
}
