/*
 * Receives WeChat SDK callbacks for sign-in and share requests, routes each result to the listener
 * that WxHelper returns, then closes itself. onCreate and onNewIntent hand the launching intent to
 * WxHelper.handleIntent with this activity as the event handler, and the SDK then calls onReq or
 * onResp. A successful sign-in starts an OkHttp request that trades the code for tokens off the
 * main thread. Its outcome is posted to WxHandler, which calls the auth listener on the handler's
 * thread. The share scene is kept in a field and saved across recreation so the share result can
 * be tagged as friend or moments.
 */
package platform.social

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.ss.android.evvidex.common.app.TestingEnvManager
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import java.io.IOException
import java.util.HashMap

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import platform.nanoinject.NanoInject
import platform.share.R
import platform.social.auth.AuthListener
import platform.social.auth.AuthPlatform
import platform.social.share.ShareListener
import platform.social.share.SharePlatform

open class BaseWXEntryActivity: Activity(), IWXAPIEventHandler {
    val TAG = "BaseWXEntryActivity"
    /**
     * Last share scene seen in onReq, 0 until set. onCreate restores it from the "scene" key so a
     * recreated activity still maps the share result correctly.
     */
    private var scene: Int = 0

    val kSceneFriend = SendMessageToWX.Req.WXSceneSession

    val kSceneCircle = SendMessageToWX.Req.WXSceneTimeline

    /**
     * Message codes: what 0 carries a Pair of listener and token map for onComplete, and what -1
     * carries a Pair of listener and exception for onError. Any other code is ignored. It is built
     * without a Looper argument, so it binds to the looper of the thread that constructs it.
     */
    class WxHandler: Handler() {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                0 -> {
                    val payload = msg.obj as Pair<AuthListener?, Map<String, String>>
                    val (listener, auth) = payload
                    listener?.onComplete(AuthPlatform.Weixin, auth)
                }
                -1 -> {
                    val payload = msg.obj as Pair<AuthListener?, Exception>
                    val (listener, e) = payload
                    listener?.onError(AuthPlatform.Weixin, e)
                }
            }
        }

    }

    /**
     * This initializer runs when the activity is constructed, so the handler exists before
     * requestWxInfo's network callbacks can post to it.
     */
    private var wxHandler = WxHandler();

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            scene = it.getInt("scene")
        }
        WxHelper.handleIntent(intent, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("scene", scene)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        WxHelper.handleIntent(intent, this)
    }

    /**
     * Only SendMessageToWX requests are recorded. The scene they carry decides the platform that
     * onResp reports.
     */
    override fun onReq(req: BaseReq) {
        when (req) {
            is SendMessageToWX.Req -> {
                scene = req.scene
            }
        }
    }

    /**
     * On sign-in success, the code goes to onContinue first and then the token exchange starts.
     * Its final result arrives later through WxHandler, even though this activity finishes right
     * away. Every branch, including the empty mini program case, falls through to finish().
     */
    override fun onResp(resp: BaseResp) {
        when (resp) {
            is SendAuth.Resp -> {
                val listener = WxHelper.currentAuthListener()
                val platform = AuthPlatform.Weixin
                when(resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        listener?.onContinue(platform, resp.code)
                        requestWxInfo(resp.code, listener)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        listener?.onCancel(platform)
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        listener?.onError(platform, RuntimeException("微信授权被拒绝"))
                    }
                    else -> {
                        listener?.onError(platform, RuntimeException("未知错误"))
                    }
                }
            }
            is SendMessageToWX.Resp -> {
                val listener = WxHelper.currentShareListener()
                // The scene comes from the saved field, not the response. For example, a request
                // with kSceneCircle reports WechatMoments.
                val platform = mapSceneToPlatform(scene)
                when(resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                       listener?.onResult(platform)
                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        listener?.onCancel(platform)
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        listener?.onError(platform, RuntimeException("微信授权被拒绝"))
                    }
                    BaseResp.ErrCode.ERR_UNSUPPORT -> {
                        listener?.onError(platform, RuntimeException("微信版本不支持"))
                    }
                    else -> {
                        listener?.onError(platform, RuntimeException("未知错误"))
                    }
                }
            }
            is WXLaunchMiniProgram.Resp -> {

            }
        }

        finish()
        // Fades in the next screen and slides this one out toward the bottom as it closes.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_slide_out_bottom)
    }

    private fun requestWxInfo(code: String, listener: AuthListener?) {
        val client = NanoInject.instance().get(OkHttpClient::class.java) as OkHttpClient
        val url = TestingEnvManager.getProtocol("https://") + TestingEnvManager.getHost("weixin", "api.weixin.qq.com") +
                "/sns/oauth2/access_token?appid=${SocialConsts.WX_APPID}" +
                "&secret=${SocialConsts.WX_SECRET}" + "&code=$code" + "&grant_type=authorization_code"
        val request = Request.Builder().url(url).get().build()
        client.newCall(request).enqueue(object: Callback {
            // A network failure is reported as what -1 with a generic exception, and the
            // IOException itself is not passed on.
            override fun onFailure(call: Call?, e: IOException?) {
                val id = -1
                val err = Pair(listener, RuntimeException("取得微信用户信息失败"))
                wxHandler.obtainMessage(id, err).sendToTarget()
            }

            override fun onResponse(call: Call?, response: Response?) {
                try {
                    val id = 0
                    // A missing body becomes "". JSONObject rejects an empty string, so this case
                    // ends in the catch below.
                    val bodyStr = response?.body()?.string() ?: ""
                    val json = JSONObject(bodyStr)
                    val map = HashMap<String, String>()
                    // JSONObject's get throws when a key is absent. Any body lacking one of these
                    // five fields, such as one without access_token, is therefore sent as what -1.
                    map["access_token"] = json["access_token"].toString()
                    map["expires_in"] = json["expires_in"].toString()
                    map["refresh_token"] = json["refresh_token"].toString()
                    map["openid"] = json["openid"].toString()
                    map["scope"] = json["scope"].toString()
                    // unionid is optional and is added to the map only when the response contains
                    // it.
                    if (json.has("unionid")) map["unionid"] = json["unionid"].toString()
                    val result = Pair(listener, map)
                    wxHandler.obtainMessage(id, result).sendToTarget()
                } catch (e: Exception) {
                    Log.e(TAG, e.toString())
                    val id = -1
                    val err = Pair(listener, RuntimeException("解析微信用户信息失败"))
                    wxHandler.obtainMessage(id, err).sendToTarget()
                }
            }
        })
    }

    /**
     * Any value other than the two scene constants also reports WechatFriend. That includes a
     * scene that onReq never updated.
     */
    private fun mapSceneToPlatform(scene: Int): SharePlatform {
        return when(scene) {
            kSceneFriend -> {
                SharePlatform.WechatFriend
            }
            kSceneCircle -> {
                SharePlatform.WechatMoments
            }
            else -> SharePlatform.WechatFriend
        }
    }
}
