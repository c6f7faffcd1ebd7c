/*
 * A Gson model whose groupList is read from the response's groups field and stays null when that
 * field is missing.
 */
package com.ss.android.evvidex.publish.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.model.GroupModel
import com.ss.android.evvidex.common.util.KeepClassAndMembers
import java.io.Serializable

/**
 * The groups the user can publish into.
 */
@KeepClassAndMembers
class MyGroupModels : Serializable {
    @SerializedName("groups")
    var groupList: List<GroupModel>? = null
}
