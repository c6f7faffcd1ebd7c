/*
 * Serializable data for one pose: identifiers, image URLs, selection state, a direction and a
 * releaseLater flag. Direction defaults to the LEFT constant.
 */
package com.ss.android.evvidex.publish.camera.pose

import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

@KeepClassAndMembers
class PoseDetail(): Serializable {
    companion object {
        const val LEFT = "L"
        const val RIGHT = "R"
    }

    var id: String? = ""
    var name: String? = ""
    var desc: String? = ""
    var portraitboxUrl: String? = ""
    var originUrl: String? = ""
    var thumbnailUrl: String? = ""
    var selected: Boolean = false
    var direction: String? = LEFT
    /**
     * When true, PoseListAdapter shows a fixed cover instead of loading the thumbnail.
     */
    var releaseLater: Boolean = false
}
