/*
 * Interface with one method to refresh description text, taking a boolean flag from the caller.
 */
package com.bytedance.bdtracker

interface DescriptionUpdater {
    fun updateDescriptionText(isInUpdateViewHolder: Boolean)
}
