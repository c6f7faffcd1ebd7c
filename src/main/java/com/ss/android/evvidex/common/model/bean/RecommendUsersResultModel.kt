/*
 * A page of recommended users, read from the key sites; the list stays empty when the key is
 * absent.
 */
package com.ss.android.evvidex.common.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A page of recommended users.
 */
class RecommendUsersResultModel : Serializable {
    @SerializedName("sites")
    var recommendUserModelList: ArrayList<SiteCard> = ArrayList()
}
