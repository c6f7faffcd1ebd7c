// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The Douyin app's share.
package com.bytedance.sdk.open.aweme.api

import android.content.Context
import android.content.Intent
import com.bytedance.sdk.account.common.api.BDApiEventHandler
import com.bytedance.sdk.account.common.impl.OpenIntents
import com.bytedance.sdk.open.aweme.share.Share

class TiktokOpenApi(private val context: Context, private val clientKey: String?) {

    fun isAppInstalled(appType: Int) = OpenIntents.isInstalled(context, DOUYIN_PACKAGE)

    /** Any Douyin that is installed takes shares here. */
    fun isAppSupportShare(appType: Int) = isAppInstalled(appType)

    fun share(request: Share.Request) = OpenIntents.send(context, DOUYIN_PACKAGE, clientKey, request)

    fun handleIntent(intent: Intent?, handler: BDApiEventHandler) = OpenIntents.handle(intent, handler, Share.Response())

    companion object {
        const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"
    }
}
