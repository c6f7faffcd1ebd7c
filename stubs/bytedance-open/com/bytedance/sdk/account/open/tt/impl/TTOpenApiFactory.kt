// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. Makes the Toutiao API with the client key given at start.
package com.bytedance.sdk.account.open.tt.impl

import android.content.Context
import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig
import com.bytedance.sdk.account.open.tt.api.TTOpenApi

object TTOpenApiFactory {
    private var config: BDOpenConfig? = null

    @JvmStatic
    fun init(config: BDOpenConfig) {
        this.config = config
    }

    @JvmStatic
    fun create(context: Context) = TTOpenApi(context, config?.clientKey)
}
