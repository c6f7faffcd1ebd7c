package com.ss.android.evvidex.topic.model

import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Body of an answer whose data the caller does not read; it has no fields.
 */
@KeepClassAndMembers
class EmptyResult : Serializable
