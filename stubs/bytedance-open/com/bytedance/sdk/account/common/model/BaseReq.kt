// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. A request to the partner app.
package com.bytedance.sdk.account.common.model

import android.os.Bundle

abstract class BaseReq {
    /** The class name of the app's activity that gets the answer. */
    @JvmField
    var callerLocalEntry: String? = null

    abstract val type: Int

    /** The request's own fields, for the intent to the partner app. */
    abstract fun toBundle(bundle: Bundle)
}
