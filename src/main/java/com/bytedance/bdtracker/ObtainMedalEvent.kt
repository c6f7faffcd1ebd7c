package com.bytedance.bdtracker

/**
 * Description：获得勋章事件
 */
data class ObtainMedalEvent(
    @JvmField val cameraId: Int,
    @JvmField val isOpen: Boolean = false
)
