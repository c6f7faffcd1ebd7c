package com.ss.android.evvidex.publish.camera.pose

import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A pose category of the camera's pose bar.
 */
@KeepClassAndMembers
class PoseCategoryEntry : Serializable {
    var id: String? = ""
    var name: String? = ""
    var selected: Boolean = false
}
