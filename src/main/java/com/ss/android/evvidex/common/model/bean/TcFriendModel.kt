package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.SiteModel

/**
 * A user of the app found among the phone's contacts (a site, as followed from the list), with the
 * contact's name.
 */
class TcFriendModel : SiteModel() {
    @SerializedName("phone_name")
    var phoneName: String? = null
}
