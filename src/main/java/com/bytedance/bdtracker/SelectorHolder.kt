/*
 * Lets a component expose its PhotoAlbumHelper through getSelector.
 */
package com.bytedance.bdtracker

interface SelectorHolder {
    fun getSelector(): PhotoAlbumHelper
}
