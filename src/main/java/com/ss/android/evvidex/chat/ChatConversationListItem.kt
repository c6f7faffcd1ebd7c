package com.ss.android.evvidex.chat

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.util.KeepClassAndMembers

import java.io.Serializable

@KeepClassAndMembers
class ChatConversationListItem : Serializable{
    var user: SiteEntity? = null

    @SerializedName("cnv_id")
    var cnvId: String? = null
    var read = true
    var updated: String? = null
    var excerpt: String? = null
}
