/*
 * Mutable serializable wrapper around a single RedPacketEntity, whose type must itself serialize.
 */
package com.ss.android.evvidex.common.eventbus

import com.ss.android.evvidex.common.entity.RedPacketEntity

import java.io.Serializable

import kotlin.jvm.JvmField

data class OpenRedPacketEvent (
    @JvmField
    public var redPacketEntity: RedPacketEntity
): Serializable
