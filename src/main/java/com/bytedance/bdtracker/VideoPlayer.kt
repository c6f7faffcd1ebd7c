/*
 * Contract for components that can start and stop video playback.
 */
package com.bytedance.bdtracker

interface VideoPlayer {
    fun startPlay()
    fun stopPlay()
}
