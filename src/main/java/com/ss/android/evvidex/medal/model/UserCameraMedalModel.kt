package com.ss.android.evvidex.medal.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A user's state of one camera medal: progress towards its threshold and the status (locked,
 * unlocked, obtained) with its text.
 */
@KeepClassAndMembers
class UserCameraMedalModel : Serializable {
    @SerializedName("camera_id")
    var cameraId: Int = 0
    @SerializedName("progress")
    var progress: Int = 0
    @SerializedName("camera_status")
    var cameraStatus: Int = 0
    @SerializedName("camera_status_desc")
    var cameraStatusDesc: String = ""
    @SerializedName("camera")
    var cameraMedalModel: CameraMedalModel? = null
}
