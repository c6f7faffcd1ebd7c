// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. What the app's entry activity implements to hear the partner app's answer.
package com.bytedance.sdk.account.common.api

import android.content.Intent
import com.bytedance.sdk.account.common.model.BaseReq
import com.bytedance.sdk.account.common.model.BaseResp

interface BDApiEventHandler {
    fun onReq(req: BaseReq?)

    fun onResp(resp: BaseResp?)

    fun onErrorIntent(intent: Intent?)
}
