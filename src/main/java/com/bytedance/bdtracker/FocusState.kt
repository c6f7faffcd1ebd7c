/*
 * Holds a single focus flag that is fixed at construction.
 */
package com.bytedance.bdtracker

//焦点状态
class FocusState(private val hasFocus: Boolean) {

    fun isFocused(): Boolean {
        return this.hasFocus
    }
}
