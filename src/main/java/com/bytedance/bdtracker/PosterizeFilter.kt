/*
 * GPU fragment filter that tones a picture with two colours, weighted by each pixel's brightness.
 * Uniform locations only exist once the program is built, so onInit looks them up and
 * onInitialized sends the stored colours and levels again. Each setter stores its values in fields
 * as well as sending them to the shader. A setter called before initialisation is therefore sent
 * again with the real locations.
 */
package com.bytedance.bdtracker

import android.graphics.Color
import android.opengl.GLES20

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Two-colour toning: the first colour is blended into the dark tones and the second into the
 * light tones, each by its own level (0 leaves the picture as it is).
 */
class PosterizeFilter : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    private var firstColorLocation = 0
    private var firstLevelLocation = 0
    private var secondColorLocation = 0
    private var secondLevelLocation = 0
    /**
     * The defaults are black for the dark tones and white for the light tones, both at level 0, so
     * the picture stays unchanged until a level is set.
     */
    private var firstColor = floatArrayOf(0f, 0f, 0f)
    private var firstLevel = 0f
    private var secondColor = floatArrayOf(1f, 1f, 1f)
    private var secondLevel = 0f

    override fun onInit() {
        super.onInit()
        firstColorLocation = GLES20.glGetUniformLocation(program, "firstColor")
        firstLevelLocation = GLES20.glGetUniformLocation(program, "firstLevel")
        secondColorLocation = GLES20.glGetUniformLocation(program, "secondColor")
        secondLevelLocation = GLES20.glGetUniformLocation(program, "secondLevel")
    }

    override fun onInitialized() {
        super.onInitialized()
        setFirstColorLevel(firstColor, firstLevel)
        setSecondColorLevel(secondColor, secondLevel)
    }

    fun setFirstColorLevel(color: Int, level: Float) {
        setFirstColorLevel(toVec3(color), level)
    }

    fun setSecondColorLevel(color: Int, level: Float) {
        setSecondColorLevel(toVec3(color), level)
    }

    private fun setFirstColorLevel(color: FloatArray, level: Float) {
        firstColor = color
        firstLevel = level
        setFloatVec3(firstColorLocation, color)
        setFloat(firstLevelLocation, level)
    }

    private fun setSecondColorLevel(color: FloatArray, level: Float) {
        secondColor = color
        secondLevel = level
        setFloatVec3(secondColorLocation, color)
        setFloat(secondLevelLocation, level)
    }

    /**
     * Each channel goes from 0..255 to 0..1 and alpha is dropped; for example 0xFF8000 becomes
     * (1.0, 0.502, 0.0).
     */
    private fun toVec3(color: Int): FloatArray = floatArrayOf(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f)

    companion object {
        // Each pixel moves toward firstColor by firstLevel*(1-luma), then toward secondColor by
        // secondLevel*luma. With both levels at 1 and a luma of 0.2, it first moves 80% of the way
        // to firstColor, then 20% of the remaining way to secondColor.
        const val FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp vec3 firstColor;\n" +
                "uniform lowp float firstLevel;\n" +
                "uniform lowp vec3 secondColor;\n" +
                "uniform lowp float secondLevel;\n" +
                "void main() {\n" +
                "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    lowp vec3 rgb = mix(color.rgb, firstColor, firstLevel * (1.0 - luma));\n" +
                "    rgb = mix(rgb, secondColor, secondLevel * luma);\n" +
                "    gl_FragColor = vec4(rgb, color.a);\n" +
                "}"
    }
}
