package com.ss.android.evvidex.common.video.view

import android.graphics.SurfaceTexture

/**
 * Told by the player view when its surface comes and goes, and when it enters or leaves full
 * screen.
 */
interface IVideoViewCallback {
    fun textureViewCreated(pSurfaceTexture: SurfaceTexture)

    fun textureViewDestroyed(surface: SurfaceTexture)

    fun onSetFullScreen(isFullScreen: Boolean)
}
