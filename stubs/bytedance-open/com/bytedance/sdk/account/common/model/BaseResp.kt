// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The partner app's answer: errorCode 0 is success, -2 a cancel.
package com.bytedance.sdk.account.common.model

import android.os.Bundle

abstract class BaseResp {
    @JvmField
    var errorCode: Int = 0
    @JvmField
    var errorMsg: String? = null

    abstract val type: Int

    /** The answer's own fields, from the intent of the partner app. */
    abstract fun fromBundle(bundle: Bundle)
}
