/*
 * Immutable collect-state change for one work, identified by id and type.
 */
package com.ss.android.evvidex.common.eventbus

import kotlin.jvm.JvmField

data class WorksCollectEvent(
    @JvmField val id: String,
    @JvmField val isCollected: Boolean,
    @JvmField val CollectNum: Int,
    @JvmField val type: String
) {
    /**
     * Exact, case-sensitive match: "Video" gives false.
     */
    val isVideo: Boolean
        get() = type == "video"
}
