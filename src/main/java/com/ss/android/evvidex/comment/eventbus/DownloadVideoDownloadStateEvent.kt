/*
 * Serializable mutable event pairing an integer state with a content id string.
 */
package com.ss.android.evvidex.comment.eventbus

import java.io.Serializable

import kotlin.jvm.JvmField

data class DownloadVideoDownloadStateEvent(@JvmField var state: Int, @JvmField var contentId: String) : Serializable
