package com.ss.android.evvidex.publish.camera.pose

import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The pose categories the camera offers.
 */
@KeepClassAndMembers
class PoseCategoriesResult : Serializable {
    var categories: ArrayList<PoseCategoryEntry>? = null
}
