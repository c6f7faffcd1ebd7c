package com.ss.android.evvidex.find.model

import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * What the discover page shows above its feed.
 */
@KeepClassAndMembers
class FindResultModel : Serializable
