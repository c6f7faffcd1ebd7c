/*
 * Immutable holder of a medal model, which may be null.
 */
package com.ss.android.evvidex.common.eventbus

import com.ss.android.evvidex.medal.model.CameraMedalModel

import kotlin.jvm.JvmField

data class UserWearMedalEvent(@JvmField val medalModel: CameraMedalModel?)
