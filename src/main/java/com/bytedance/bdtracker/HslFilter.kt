/*
 * Hue-band color adjustment filter with eight anchor hues from red to magenta. Each anchor has a
 * vec3 of hue offset, saturation multiplier and brightness multiplier. Every pixel is adjusted by
 * blending the vectors of the two anchors around its hue. Values are kept in hslValues and sent to
 * the matching uniforms once the program exists. setHslValues stores a value, and it uploads the
 * value at once only after initialization. Index 0 to 7 maps to the red, orange, yellow, green,
 * lightGreen, blue, purple and magenta uniforms in that order.
 */
package com.bytedance.bdtracker

import android.opengl.GLES20

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class HslFilter : GPUImageFilter(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER) {
    /**
     * Uniform handles filled in onInit, in the same index order that setHslValues uses.
     */
    private val hslLocations = Array(8) { 0 }
    /**
     * The default (0, 1, 1) adds no hue and keeps saturation and brightness, so an untouched band
     * leaves pixels as they are.
     */
    private val hslValues = Array(8) { floatArrayOf(0.0f, 1.0f, 1.0f) }

    override fun onInit() {
        super.onInit()
        hslLocations[0] = GLES20.glGetUniformLocation(program, "redHSL")
        hslLocations[1] = GLES20.glGetUniformLocation(program, "orangeHSL")
        hslLocations[2] = GLES20.glGetUniformLocation(program, "yellowHSL")
        hslLocations[3] = GLES20.glGetUniformLocation(program, "greenHSL")
        hslLocations[4] = GLES20.glGetUniformLocation(program, "lightGreenHSL")
        hslLocations[5] = GLES20.glGetUniformLocation(program, "blueHSL")
        hslLocations[6] = GLES20.glGetUniformLocation(program, "purpleHSL")
        hslLocations[7] = GLES20.glGetUniformLocation(program, "magentaHSL")
    }

    override fun onInitialized() {
        super.onInitialized()
        for (i in 0..7) {
            // The also-call stores the current array again through setHslValues. setFloatVec3 then
            // uploads it, so values set before initialization reach the shader.
            setFloatVec3(hslLocations[i], hslValues[i].also { setHslValues(i, it) })
        }
    }

    fun setHslValues(i: Int, array: FloatArray) {
        // Only the upper bound is checked: indices 8 and above are dropped silently, and a
        // negative index reaches the array access and throws ArrayIndexOutOfBoundsException.
        if (i < 8) {
            // Keeps the caller's array itself, so later changes to that array alter the stored
            // value, and the shader gets them on the next upload.
            hslValues[i] = array
            // Before initialization the value is only stored, and onInitialized sends it later.
            if (isInitialized) {
                setFloatVec3(hslLocations[i], array)
            }
        }
    }

    companion object {
        /**
         * The shader's rgb2hsl sets z to the largest channel and y to delta over that maximum, and
         * fract(x/6) folds negative hues into 0..1. hsl2rgb also applies fract, so a shifted hue
         * wraps around. A hue below 0.001, which includes grays, passes through unchanged.
         * Otherwise the hue's band picks two anchors, and smoothstep across the band gives the
         * blend. For example, hue 0.25 is midway between yellow and green, so the blend is 0.5.
         * With yellowHSL (0,1,1) and greenHSL (0,2,1), saturation is multiplied by 1.5. The band
         * from magenta to 1.0 blends back toward redHSL.
         */
        const val FRAGMENT_SHADER = "#define red 0.0\n" +
                "#define orange 0.0828158104110671\n" +
                "#define yellow 0.16666666666666666\n" +
                "#define green 0.3333333333333333\n" +
                "#define aqua 0.5\n" +
                "#define blue 0.6666666666666666\n" +
                "#define purple 0.7494824770777337\n" +
                "#define magenta 0.8333333333333334\n" +
                "\n" +
                " \n" +
                " uniform mediump vec3 redHSL;\n" +
                " uniform mediump vec3 orangeHSL;\n" +
                " uniform mediump vec3 yellowHSL;\n" +
                " uniform mediump vec3 greenHSL;\n" +
                " uniform mediump vec3 lightGreenHSL;\n" +
                " uniform mediump vec3 blueHSL;\n" +
                " uniform mediump vec3 purpleHSL;\n" +
                " uniform mediump vec3 magentaHSL;\n" +
                " \n" +
                " varying highp vec2 textureCoordinate;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "mediump vec3 rgb2hsl(mediump vec3 rgb) {\n" +
                "     mediump float Cmax = max(rgb.r, max(rgb.g, rgb.b));\n" +
                "     mediump float Cmin = min(rgb.r, min(rgb.g, rgb.b));\n" +
                "     mediump float delta = Cmax - Cmin;\n" +
                "     mediump vec3 hsl = vec3(0., 0., Cmax);\n" +
                "     if (Cmax > Cmin) {\n" +
                "         hsl.y = delta / Cmax;\n" +
                "         \n" +
                "         \n" +
                "         if (rgb.r == Cmax)\n" +
                "             hsl.x = (rgb.g - rgb.b) / delta;\n" +
                "         else {\n" +
                "             if (rgb.g == Cmax)\n" +
                "                 hsl.x = 2. + (rgb.b - rgb.r) / delta;\n" +
                "             else\n" +
                "                 hsl.x = 4. + (rgb.r - rgb.g) / delta;\n" +
                "         }\n" +
                "         hsl.x = fract(hsl.x / 6.);\n" +
                "     }\n" +
                "    \n" +
                "     return hsl;\n" +
                "}\n" +
                " \n" +
                "mediump vec3 hsl2rgb(mediump vec3 hsl){\n" +
                "    mediump vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
                "    mediump vec3 p = abs(fract(hsl.xxx + K.xyz) * 6.0 - K.www);\n" +
                "    return hsl.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), hsl.y);\n" +
                "}\n" +
                "\n" +
                "mediump vec3 smoothCalc(mediump vec3 hsl,mediump float hueEdge0,mediump float hueEdge1,mediump vec3 shiftEdge0,mediump vec3 shiftEdge1){\n" +
                "     mediump float smoothedHue = smoothstep(hueEdge0, hueEdge1, hsl.x);\n" +
                "     mediump float hue = hsl.x + (shiftEdge0.x + ((shiftEdge1.x - shiftEdge0.x) * smoothedHue));\n" +
                "     mediump float sat = hsl.y * (shiftEdge0.y + ((shiftEdge1.y - shiftEdge0.y) * smoothedHue));\n" +
                "     mediump float lum = hsl.z * (shiftEdge0.z + ((shiftEdge1.z - shiftEdge0.z) * smoothedHue));\n" +
                "     return vec3(hue, sat, lum);\n" +
                " }\n" +
                " \n" +
                " void main()\n" +
                "{\n" +
                "    mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    mediump vec3 hsl = rgb2hsl(textureColor.rgb);\n" +
                "    if (hsl.x < 0.001) {\n" +
                "        gl_FragColor = vec4(textureColor.rgb,textureColor.a);\n" +
                "    } else if (hsl.x < orange){\n" +
                "        hsl = smoothCalc(hsl, 0.0, orange, redHSL, orangeHSL);\n" +
                "        gl_FragColor = vec4(hsl2rgb(hsl),textureColor.a);\n" +
                "    } else if (hsl.x >= orange && hsl.x < yellow) {\n" +
                "        hsl = smoothCalc(hsl, orange, yellow, orangeHSL, yellowHSL);\n" +
                "        gl_FragColor = vec4(hsl2rgb(hsl),textureColor.a);\n" +
                "    } else if (hsl.x >= yellow && hsl.x < green) {\n" +
                "        hsl = smoothCalc(hsl, yellow, green, yellowHSL, greenHSL);\n" +
                "        gl_FragColor = vec4(hsl2rgb(hsl),textureColor.a);\n" +
                "    } else if (hsl.x >= green && hsl.x < aqua) {\n" +
                "        hsl = smoothCalc(hsl, green, aqua, greenHSL, lightGreenHSL);\n" +
                "        gl_FragColor = vec4(hsl2rgb(hsl),textureColor.a);\n" +
                "    } else if (hsl.x >= aqua && hsl.x < blue) {\n" +
                "        hsl = smoothCalc(hsl, aqua, blue, lightGreenHSL, blueHSL);\n" +
                "        gl_FragColor = vec4(hsl2rgb(hsl),textureColor.a);\n" +
                "    } else if (hsl.x >= blue && hsl.x < purple) {\n" +
                "        hsl = smoothCalc(hsl, blue, purple, blueHSL, purpleHSL);\n" +
                "        gl_FragColor = vec4(hsl2rgb(hsl),textureColor.a);\n" +
                "    } else if (hsl.x >= purple && hsl.x < magenta) {\n" +
                "        hsl = smoothCalc(hsl, purple, magenta, purpleHSL, magentaHSL);\n" +
                "        gl_FragColor = vec4(hsl2rgb(hsl),textureColor.a);\n" +
                "    } else {\n" +
                "        hsl = smoothCalc(hsl, magenta, 1.0, magentaHSL, redHSL);\n" +
                "        gl_FragColor = vec4(hsl2rgb(hsl),textureColor.a);\n" +
                "    };\n" +
                "    \n" +
                "}"
    }
}
