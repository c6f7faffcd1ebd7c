/*
 * Serializable value event holding one picture count as a public JVM field.
 */
package com.ss.android.evvidex.comment.eventbus

import java.io.Serializable

import kotlin.jvm.JvmField

data class BlogAuthSuccessEvent(@JvmField val picCount: Int) : Serializable
