/*
 * Event carrying the id of the video whose auto play is cancelled.
 */
package com.ss.android.evvidex.common.eventbus

import kotlin.jvm.JvmField

data class AutoPlayCancelEvent(
        @JvmField val vid:String
) {
}
