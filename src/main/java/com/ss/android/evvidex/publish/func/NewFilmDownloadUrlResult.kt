package com.ss.android.evvidex.publish.func

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * Where a film video can be downloaded: the main address and a backup.
 */
@KeepClassAndMembers
class NewFilmDownloadUrlResult : Serializable {
    @SerializedName("main_url")
    var mainUrl: String? = null
    @SerializedName("backup_url")
    var backupUrl: String? = null
}
