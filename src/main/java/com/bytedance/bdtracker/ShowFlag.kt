/*
 * Wraps one fixed Boolean telling whether something should be shown.
 */
package com.bytedance.bdtracker

class ShowFlag(private val show : Boolean) {
    public fun isShow() : Boolean {
        return show;
    }
}
