// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. A sign-in: the request names the scope, the answer brings the auth code. Kotlin, so that
// the app's Kotlin code finds the nested classes.
package com.bytedance.sdk.account.common.model

import android.os.Bundle

class SendAuth {
    class Request : BaseReq() {
        @JvmField
        var scope: String? = null
        @JvmField
        var state: String? = null

        override val type = 1

        override fun toBundle(bundle: Bundle) {
            bundle.putString("_bytedance_params_scope", scope)
            bundle.putString("_bytedance_params_state", state)
        }
    }

    class Response : BaseResp() {
        @JvmField
        var authCode: String = ""
        @JvmField
        var state: String? = null

        override val type = 2

        override fun fromBundle(bundle: Bundle) {
            authCode = bundle.getString("_bytedance_params_authcode") ?: ""
            state = bundle.getString("_bytedance_params_state")
        }
    }
}
