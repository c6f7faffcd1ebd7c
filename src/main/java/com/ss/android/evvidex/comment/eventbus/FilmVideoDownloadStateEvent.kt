/*
 * Serializable mutable event pairing an integer state with a PostCard; equality compares both.
 */
package com.ss.android.evvidex.comment.eventbus

import com.ss.android.evvidex.common.model.bean.PostCard

import java.io.Serializable

import kotlin.jvm.JvmField

data class FilmVideoDownloadStateEvent(
        @JvmField
        var state: Int,
        @JvmField
        var postCard: PostCard) : Serializable
