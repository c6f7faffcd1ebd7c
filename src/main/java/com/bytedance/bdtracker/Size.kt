/*
 * Width and height pair ordered by area, with equality by both dimensions.
 */
package com.bytedance.bdtracker

class Size(val width: Int, val height: Int) : Comparable<Size> {
    /**
     * The sign gives the order: 1920x1080 against 1280x720 gives 2073600 - 921600 = 1152000, so
     * the first is larger.
     */
    fun compareArea(other: Size): Int = width * height - other.width * other.height
    override fun compareTo(other: Size): Int = compareArea(other)

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (this === other) {
            return true
        }
        return if (other is Size) {
            width == other.width && height == other.height
        } else {
            false
        }
    }

    override fun toString(): String {
        return width.toString() + "x" + height
    }

    override fun hashCode(): Int {
        // Rotates width by 16 bits and XORs height, so 4x3 and 3x4 hash differently.
        return height xor (width shl Integer.SIZE / 2 or (width ushr Integer.SIZE / 2))
    }

}
