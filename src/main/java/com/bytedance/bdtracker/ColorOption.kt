/*
 * Selectable color entry with its position, color resource and selection flag.
 */
package com.bytedance.bdtracker

import androidx.annotation.ColorRes

class ColorOption(
        val index: Int,
        @param:ColorRes val colorRes: Int
) {
    var isSelected: Boolean = false
        set(selected) {
            field = selected
        }

}
