package com.ss.android.evvidex.medal.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * A camera medal: its icons, how many steps unlock it, and the texts shown while it is locked,
 * unlocked and obtained.
 */
@KeepClassAndMembers
class CameraMedalModel : Serializable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("camera_name")
    var cameraName: String = ""
    @SerializedName("icon_active_url")
    @JvmField
    var iconActiveUrl: String = ""
    @SerializedName("icon_inactive_url")
    var iconInactiveUrl: String = ""
    @SerializedName("threshold")
    var threshold: Int = 0
    @SerializedName("locked_text")
    var lockedText: String = ""
    @SerializedName("unlocked_text")
    var unlockedText: String = ""
    @SerializedName("obtained_text")
    var obtainedText: String = ""
    @SerializedName("to_lock_url")
    var toLockUrl: String = ""
    @SerializedName("to_lock_text")
    var toLockText: String = ""
}
