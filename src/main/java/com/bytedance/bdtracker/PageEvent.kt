/*
 * Immutable integer type code; the presenter posts one with type 0 on EventBus.
 */
package com.bytedance.bdtracker

class PageEvent(private val type: Int) {

    fun getType(): Int {
        return type
    }

    companion object
}
