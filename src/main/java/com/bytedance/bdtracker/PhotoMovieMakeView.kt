package com.bytedance.bdtracker

/**
 * Callbacks that states use to show or hide a preview video.
 */
interface PhotoMovieMakeView {
    fun showVideo(videoUrl: String)

    fun hideVideo()
}
