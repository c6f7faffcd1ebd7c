/*
 * Mutable progress update for a content id; every field has a default, so a no-argument
 * constructor exists for Java callers.
 */
package com.ss.android.evvidex.common.eventbus

import kotlin.jvm.JvmField

data class ProgressChangeEvent (@JvmField var Progress : Int = 0,
                                @JvmField var contentId : String = "",
                                @JvmField var isFailure : Boolean = false,
//    标记这是一个假的ProgressChangeEvent
                                @JvmField var isFake : Boolean = false)
