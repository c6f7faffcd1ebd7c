/*
 * Immutable holder of one visibility flag, read as a Java field.
 */
package com.ss.android.evvidex.common.eventbus

import kotlin.jvm.JvmField

data class MainTabVisibleEvent(
    @JvmField
    val isVisible : Boolean
)
