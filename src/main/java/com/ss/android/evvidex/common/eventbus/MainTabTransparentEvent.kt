package com.ss.android.evvidex.common.eventbus

import kotlin.jvm.JvmField

/**
 *透明和非透明
 */
data class MainTabTransparentEvent(
        @JvmField val isTransparent: Boolean
)
