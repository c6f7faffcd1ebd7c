/*
 * Callbacks a player view raises for fullscreen, seek, clarity choice, mute, play and playback
 * completion.
 */
package com.ss.android.evvidex.common.video.view

import com.ss.ttvideoengine.Resolution

interface IPlayerViewCallback {
    fun fullScreenClickAction()
    fun seekProgressAction(progress: Int, postion: String)
    fun clarityCheckAction(resolution: Resolution)
    fun onPlayCompletion()
    fun muteClickAction()
    fun playClickAction()
}
