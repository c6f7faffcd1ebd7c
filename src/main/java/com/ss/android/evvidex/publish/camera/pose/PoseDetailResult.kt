/*
 * poses is null until it is set, so readers must allow for a missing list.
 */
package com.ss.android.evvidex.publish.camera.pose

import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The poses of one category.
 */
@KeepClassAndMembers
class PoseDetailResult : Serializable {
    var poses: ArrayList<PoseDetail>? = null
}
