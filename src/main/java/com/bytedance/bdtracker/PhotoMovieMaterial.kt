/*
 * Holds the source photo paths that PhotoMovieMaker scales and feeds to the editor.
 */
package com.bytedance.bdtracker

data class PhotoMovieMaterial(
    private val mediaPaths: MutableList<String>
) {
    fun getMediaPaths(): List<String> = mediaPaths
}
