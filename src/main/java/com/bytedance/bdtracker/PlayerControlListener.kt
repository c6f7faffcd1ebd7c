/*
 * User actions from the player view that the presenter handles: mute, surface restore, mobile-data
 * consent and resolution requests.
 */
package com.bytedance.bdtracker

import android.graphics.SurfaceTexture

interface PlayerControlListener {

    fun toggleMute(callback: (Boolean) -> Unit)

    fun onSurfaceTextureRestored(texture: SurfaceTexture?)

    fun setMobilePlayAllowed(allowed: Boolean)

    fun onResolutionRequested()
}
