package com.ss.android.evvidex.tuku.auth.model

import com.google.gson.annotations.SerializedName
import com.ss.android.evvidex.common.entity.BaseEntity

/**
 * The answer to authorizing posts for the image library: how many pictures are authorized now.
 */
class AuthBlogResultModel : BaseEntity() {
    @SerializedName("auth_pic_count")
    var authPicCount = 0
}
