// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The Toutiao app's sign-in.
package com.bytedance.sdk.account.open.tt.api

import android.content.Context
import android.content.Intent
import com.bytedance.sdk.account.common.api.BDApiEventHandler
import com.bytedance.sdk.account.common.impl.OpenIntents
import com.bytedance.sdk.account.common.model.SendAuth

class TTOpenApi(private val context: Context, private val clientKey: String?) {

    val isAppInstalled: Boolean
        get() = OpenIntents.isInstalled(context, TOUTIAO_PACKAGE)

    fun authorize(request: SendAuth.Request) = OpenIntents.send(context, TOUTIAO_PACKAGE, clientKey, request)

    fun handleIntent(intent: Intent?, handler: BDApiEventHandler) = OpenIntents.handle(intent, handler)

    companion object {
        const val TOUTIAO_PACKAGE = "com.ss.android.article.news"
    }
}
