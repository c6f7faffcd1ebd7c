// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. Makes the Douyin API with the client key given at start.
package com.bytedance.sdk.open.aweme.impl

import android.content.Context
import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi

object TikTokOpenApiFactory {
    private var config: BDOpenConfig? = null

    @JvmStatic
    fun init(config: BDOpenConfig) {
        this.config = config
    }

    @JvmStatic
    fun create(context: Context) = TiktokOpenApi(context, config?.clientKey)
}
