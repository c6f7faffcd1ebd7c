/*
 * The JSON wrapper whose "data" array holds the home tabs. It is an empty list until parsing fills
 * it.
 */
package com.ss.android.evvidex.main.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

@KeepClassAndMembers
class NavigateResultModel : Serializable {
    @SerializedName("data")
    @JvmField
    public var navigateList: ArrayList<HomeTabModel> = ArrayList<HomeTabModel>()

}
