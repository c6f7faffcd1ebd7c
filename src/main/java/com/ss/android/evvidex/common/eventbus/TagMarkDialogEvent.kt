/*
 * Mutable holder of one integer flag, defaulting to -1 when omitted.
 */
package com.ss.android.evvidex.common.eventbus

import kotlin.jvm.JvmField

data class TagMarkDialogEvent(
    @JvmField
    var showTagMark: Int = -1)
