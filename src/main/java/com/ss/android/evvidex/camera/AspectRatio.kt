package com.ss.android.evvidex.camera

import com.bytedance.bdtracker.Size

/**
 * A ratio of a camera size's sides, kept reduced by of(), e.g. of(1440, 1080) is 4:3.
 */
class AspectRatio(val x: Int, val y: Int) : Comparable<AspectRatio> {

    /** True when the size's sides stand in this ratio, e.g. 1440x1080 matches 4:3. */
    fun matches(size: Size): Boolean {
        val gcd = gcd(size.width, size.height)
        return gcd != 0 && x == size.width / gcd && y == size.height / gcd
    }

    fun toFloat(): Float = x.toFloat() / y

    override fun compareTo(other: AspectRatio): Int = toFloat().compareTo(other.toFloat())

    override fun equals(other: Any?): Boolean = other is AspectRatio && x == other.x && y == other.y

    override fun hashCode(): Int = y xor (x shl 16 or (x ushr 16))

    override fun toString(): String = "$x:$y"

    companion object {
        fun of(x: Int, y: Int): AspectRatio {
            val gcd = gcd(x, y)
            return if (gcd == 0) AspectRatio(x, y) else AspectRatio(x / gcd, y / gcd)
        }

        private fun gcd(a: Int, b: Int): Int {
            var m = a
            var n = b
            while (n != 0) {
                val c = m % n
                m = n
                n = c
            }
            return m
        }
    }
}
