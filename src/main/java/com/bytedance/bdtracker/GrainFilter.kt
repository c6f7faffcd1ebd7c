/*
 * Two-input filter that adds the second input's RGB as noise onto the first image, scaled by
 * grainAmount, and forces output alpha to 1. The amount lives in mGrainValue and is sent to the
 * uniform on initialization and on each setGrainAmount call.
 */
package com.bytedance.bdtracker

import android.opengl.GLES20

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter

class GrainFilter : GPUImageTwoInputFilter(FRAGMENT_SHADER) {
    private var mGrainValueLocation = 0
    private var mGrainValue = 0.0f

    override fun onInit() {
        super.onInit()
        // The program is built in super.onInit, so the uniform lookup has to follow it.
        mGrainValueLocation = GLES20.glGetUniformLocation(program, "grainAmount")
    }

    override fun onInitialized() {
        super.onInitialized()
        // Re-sends the stored amount so a value set before initialization reaches the shader.
        setFloat(mGrainValueLocation, mGrainValue)
    }

    fun setGrainAmount(amount: Float) {
        mGrainValue = amount
        setFloat(mGrainValueLocation, mGrainValue)
    }

    companion object {
        /**
         * Noise fades by pow(lum, 4), where lum is 0.9·luma plus a ramp that is 1 at black and 0
         * from 0.2 up. Black gets no grain, luma 0.222 keeps nearly all of it, and white loses
         * about two thirds (0.9^4 ≈ 0.66).
         */
        protected val FRAGMENT_SHADER = " varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform highp float grainAmount;\n" +
                " \n" +
                " void main() {\n" +
                "     \n" +
                "     highp vec4 src = texture2D(inputImageTexture, textureCoordinate);\n" +
                "     highp vec4 mask = texture2D(inputImageTexture2, textureCoordinate);\n" +
                "     \n" +
                "     highp vec3 col = src.rgb;\n" +
                "     highp vec3 noise = mask.rgb;\n" +
                "     highp vec3 lumcoeff = vec3(0.299,0.587,0.114);\n" +
                "     highp float luminance = mix(0.0,dot(col, lumcoeff),0.9);\n" +
                "     highp float lum = smoothstep(0.2,0.0,luminance);\n" +
                "     lum += luminance;\n" +
                "     \n" +
                "     noise = mix(noise,vec3(0.0),pow(lum,4.0));\n" +
                "     col = col+noise*grainAmount;\n" +
                "     \n" +
                "     gl_FragColor = vec4(col,1.0);\n" +
                " }"
    }
}
