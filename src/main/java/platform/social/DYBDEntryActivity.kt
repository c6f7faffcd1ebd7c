/*
 * Receives Douyin open SDK results. onCreate builds an API instance and hands it the intent, which
 * leads to onResp or onErrorIntent on this activity. Sign-in responses go to BdOpenHelper's
 * listener, and share responses of type 4 may show a toast. Any response or error intent ends by
 * finishing the activity.
 */
package platform.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bytedance.sdk.account.common.api.BDApiEventHandler
import com.bytedance.sdk.account.common.model.BaseReq
import com.bytedance.sdk.account.common.model.BaseResp
import com.bytedance.sdk.account.common.model.SendAuth
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory
import com.bytedance.sdk.open.aweme.share.Share
import platform.social.auth.AuthPlatform

/**
 * 本类为抖音分享回执页面，不能修改类路径，否则回执拿不到
 */
class DYBDEntryActivity : Activity(), BDApiEventHandler {
    /**
     * Created per activity from this activity, and separate from the cached instance in DYHelper.
     */
    private var mOpenApi : TiktokOpenApi? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化
        mOpenApi = TikTokOpenApiFactory.create(this)
        mOpenApi?.handleIntent(intent, this)
    }

    /**
     * Requests are ignored without finishing, so the page stays open until a response or error
     * intent arrives.
     */
    override fun onReq(req: BaseReq?) {
        return
    }

    override fun onResp(resp: BaseResp?) {
        // A Toutiao sign-in's answer goes to the listener of BdOpenHelper.doAuth.
        if (resp is SendAuth.Response) {
            val listener = BdOpenHelper.cAuthListener
            when (resp.errorCode) {
                // Error code 0 passes the auth code to onContinue and -2 means cancel. Any other
                // code becomes an error carrying the SDK message, or a fallback text when that
                // message is null.
                0 -> listener?.onContinue(AuthPlatform.BdOpen, resp.authCode)
                -2 -> listener?.onCancel(AuthPlatform.BdOpen)
                else -> listener?.onError(AuthPlatform.BdOpen, RuntimeException(resp.errorMsg ?: "授权失败"))
            }
        }
        // 4 为分享回执类型
        if (resp != null && resp.type == 4) {
            val reason = (resp as Share.Response).errorCode
            // Code -2 maps to an empty string, as does any unlisted code, so neither shows a
            // toast.
            val toastStr = when(reason) {
                -2 -> { "" }
                -3 -> { "发送失败" }
                -4 -> { "分享失败" }
                -1 -> { "分享失败，请稍后再试" }
                -5 -> { "解析失败" }
                else -> ""
            }
            if (toastStr.isNotEmpty()) {
                SocialToastUtils.show(toastStr)
            }
        }

        backToEvvidex()
    }

    private fun backToEvvidex() {
        this.finish()
    }

    override fun onErrorIntent(intent: Intent?) {
        // 错误数据
        backToEvvidex()
    }
}
