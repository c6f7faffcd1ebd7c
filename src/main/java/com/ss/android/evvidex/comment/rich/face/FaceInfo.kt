/*
 * Serializable holder for one face: its text fields, an asset file name and a code. Two negative
 * codes mark special slots.
 */
package com.ss.android.evvidex.comment.rich.face

import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

@KeepClassAndMembers
class FaceInfo : Serializable {
    var value: String = ""
    var url: String = ""
    var uri: String = ""

    var code: Int = 0

    var name: String = ""

    companion object {
        const val FACE_DELETE_CODE = -1
        /**
         * FaceGridAdapter shows an invisible icon for this code.
         */
        const val FACE_EMPTY_CODE = -2
    }
}
