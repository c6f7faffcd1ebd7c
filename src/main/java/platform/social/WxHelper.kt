/*
 * Wraps the WeChat Open SDK for login, payment, mini-program launch and sharing of links, images,
 * videos, mini-program cards and text. Each entry point builds an SDK request and sends it through
 * initApi(). The auth and share entry points first store the calling activity and listener in this
 * object's fields, so that a later result, which arrives through handleIntent(), can be routed
 * back through the current* accessors. doAuth must run before its response reaches handleIntent,
 * because it stores the random state that the response is checked against. Link, video and
 * mini-program shares send from the thumbnail loader's callback, and send nothing if loading
 * reports an error.
 */
package platform.social

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.util.Log

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference
import java.security.SecureRandom

import platform.nanoinject.NanoInject
import platform.social.auth.AuthListener
import platform.social.share.ShareListener
import platform.social.share.SharePlatform
import platform.social.share.model.BaseImage
import platform.social.share.model.BaseLink

object WxHelper {
    private var cApi: IWXAPI? = null
    /**
     * Held weakly so that storing the activity for a pending auth or share does not keep it alive;
     * currentActivity() returns null once it has been collected.
     */
    private var cActivity: WeakReference<Activity>? = null
    private var cAuthListener: AuthListener? = null
    private var cShareListener: ShareListener? = null
    private val cRandom = SecureRandom()
    /**
     * State string of the auth request still awaiting a response; null when none is pending or
     * once a response has consumed it.
     */
    private var cAuthState: String? = null

    /**
     * Produces 16 random bytes as 32 lowercase hex characters, two per byte, since %02x formats a
     * Byte as unsigned 00..ff.
     */
    private fun newAuthState(): String {
        val bytes = ByteArray(16)
        cRandom.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Returns cApi when it is set; otherwise creates an IWXAPI from the Application held by
     * NanoInject and registers SocialConsts.WX_APPID on it before returning it.
     */
    fun initApi(): IWXAPI =
        if (cApi == null) {
            val application = NanoInject.instance().get(Application::class.java)
            WXAPIFactory.createWXAPI(application, SocialConsts.WX_APPID, true).apply {
                registerApp(SocialConsts.WX_APPID)
            }
        } else {
            cApi!!
        }

    fun isAppInstalled() = initApi().isWXAppInstalled

    /**
     * 微信授权
     */
    fun doAuth(activity: Activity, listener: AuthListener?) {
        cActivity = WeakReference(activity)
        cAuthListener = listener
        // A fresh state is made for each request, and it replaces any earlier one; handleIntent
        // rejects an auth response whose state does not equal it.
        val authState = newAuthState()
        cAuthState = authState
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = authState
        }
        initApi().sendReq(req)
    }

    /**
     * 微信支付
     */
    fun doPay(appId: String?, partnerId: String?, prepayId: String?,
              packageValue: String?, nonceStr: String?,
              timeStamp: String?, sign: String?, extData: String?
    ): Boolean {
        val msgApi = initApi()
        val request = PayReq()
        request.appId = appId
        request.partnerId = partnerId
        request.prepayId = prepayId
        request.packageValue = packageValue
        request.nonceStr = nonceStr
        request.timeStamp = timeStamp
        request.sign = sign
        request.extData = extData
        // checkArgs validates the filled request first; if it fails, nothing is sent and false is
        // returned, otherwise the result of sendReq is returned.
        return if (request.checkArgs()) msgApi.sendReq(request) else false
    }

    /**
     * 打开小程序
     *
     * WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE 正式版
     * WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST 测试版
     * WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW 体验版
     */
    fun openMiniProgram(userName: String?, path: String?, miniType: Int) {
        // A null userName makes the call a no-op; a null or empty path leaves req.path unset.
        if (userName != null) {
            val msgApi = initApi()
            val req = WXLaunchMiniProgram.Req()
            req.userName = userName // 填小程序原始id
            if (path != null && path.isNotEmpty()) {
                req.path = path // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            req.miniprogramType = miniType // 可选打开 开发版，体验版和正式版
            msgApi.sendReq(req)
        }
    }

    /**
     * 分享图文
     *
     * @param platform 分享给好友还是分享到朋友圈
     */
    fun doShareLink(activity: Activity, platform: SharePlatform, link: BaseLink, listener: ShareListener?) {
        cActivity = WeakReference(activity)
        cShareListener = listener
        // The request is built inside the loader callback. If the loader reports an error, the
        // listener gets onError and nothing is sent. A null bitmap with no error still sends the
        // link, without a thumbnail.
        PhotoLoader.toBitmapThumb(link.icon) { bitmap, e ->
            if (e != null) {
                listener?.onError(platform, e)
                return@toBitmapThumb
            }
            val webpage = WXWebpageObject().apply {
                this.webpageUrl = link.link
            }
            val msg = WXMediaMessage(webpage).apply {
                this.title = link.title
                this.description = link.content
                if (bitmap != null) {
                    this.setThumbImage(bitmap)
                }
            }

            val req = SendMessageToWX.Req().apply {
                // The transaction id is the link's hashCode as a decimal string, so equal links
                // give equal ids.
                this.transaction = link.hashCode().toString()
                this.message = msg
                // Only WechatMoments maps to the timeline scene; every other platform value is
                // sent to a chat session.
                this.scene = if (platform == SharePlatform.WechatMoments)
                    SendMessageToWX.Req.WXSceneTimeline // 目前只支持会话、朋友圈
                else
                    SendMessageToWX.Req.WXSceneSession
            }
            initApi().sendReq(req)
        }
    }

    /**
     * 分享图片
     */
    fun doSharePhoto(activity: Activity, platform: SharePlatform, photo: BaseImage, listener: ShareListener?) {
        cActivity = WeakReference(activity)
        cShareListener = listener
        val imgObj = WXImageObject().apply {
            // The image is passed by its local path rather than as bitmap data.
            this.imagePath = photo.localPath
        }
        val msg = WXMediaMessage(imgObj)
        val req = SendMessageToWX.Req().apply {
            transaction = photo.hashCode().toString()
            this.message = msg
            this.scene = if (platform == SharePlatform.WechatMoments)
                SendMessageToWX.Req.WXSceneTimeline // 目前只支持会话、朋友圈
            else
                SendMessageToWX.Req.WXSceneSession
        }
        initApi().sendReq(req)
    }

    /**
     * 分享视频
     */
    fun doShareVideoUrl(activity: Activity, platform: SharePlatform, video: BaseLink, listener: ShareListener?) {
        cActivity = WeakReference(activity)
        cShareListener = listener
        PhotoLoader.toBitmapThumb(video.icon) { bitmap, e ->
            if (e != null) {
                // Reports through the stored cShareListener, which a later share call may already
                // have replaced.
                cShareListener?.onError(platform, e)
            } else {
                val videoObject = WXVideoObject().apply { this.videoUrl = video.link }
                val msg = WXMediaMessage(videoObject).apply {
                    this.title = video.title
                    this.description = video.content
                    if (bitmap != null) {
                        this.setThumbImage(bitmap)
                    }
                }
                val req = SendMessageToWX.Req().apply {
                    // Unlike the other shares, the transaction id here is the title itself.
                    this.transaction = video.title
                    this.message = msg
                    this.scene = if (platform == SharePlatform.WechatMoments)
                        SendMessageToWX.Req.WXSceneTimeline // 目前只支持会话、朋友圈
                    else
                        SendMessageToWX.Req.WXSceneSession
                }
                initApi().sendReq(req)
            }
        }
    }

    /**
     * 分享带小程序链接的图文
     */
    fun doShareWXMiniProgram(activity: Activity, miniProgramId: String, miniProgramPath: String,
                             link: BaseLink, listener: ShareListener?) {
        cActivity = WeakReference(activity)
        cShareListener = listener
        // Errors are reported as WechatFriend because this message is always sent to a chat
        // session.
        PhotoLoader.toBitmapThumb(link.icon, false) { bitmap, e ->
            if (e != null) {
                cShareListener?.onError(SharePlatform.WechatFriend, e) //只有微信好友支持分享小程序
            } else {
                // run configures the mini-program object and yields the WXMediaMessage that wraps
                // it, which becomes msg.
                val msg = WXMiniProgramObject().run {
                    miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 小程序版本
                    userName = miniProgramId // 小程序id
                    path = miniProgramPath
                    webpageUrl = link.link// 兼容低版本的网页链接
                    WXMediaMessage(this).apply {
                        title = link.title  // 小程序消息title
                        description =  link.content// 小程序消息desc
                        if (bitmap != null) {
                            thumbData = SocialUtils.bmpToByteArray(bitmap, true)
                        }
                    }
                }
                val req = SendMessageToWX.Req().apply {
                    this.transaction = link.hashCode().toString()
                    this.message = msg
                    this.scene = SendMessageToWX.Req.WXSceneSession //只支持好友，不支持分享到朋友圈(SendMessageToWX.Req.WXSceneTimeline)
                }
                initApi().sendReq(req)
            }
        }
    }

    /**
     * 分享文字
     */
    fun doShareText(text: String, platform: SharePlatform = SharePlatform.WechatFriend) {
        // Text sharing records no activity or listener, so cActivity and the listeners keep
        // whatever the last auth or share call stored.
        val textObj = WXTextObject().apply {
            this.text = text
        }
        val msg = WXMediaMessage().apply {
            this.mediaObject = textObj
            this.description = text
        }
        val req = SendMessageToWX.Req().apply {
            this.transaction = text.hashCode().toString()
            this.message = msg
            this.scene = if (platform == SharePlatform.WechatMoments)
                SendMessageToWX.Req.WXSceneTimeline // 目前只支持会话、朋友圈
            else
                SendMessageToWX.Req.WXSceneSession
        }
        initApi().sendReq(req)
    }

    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler) {
        // A null intent is logged and ignored, and the caller's handler is not invoked.
        if (intent == null) {
            Log.e("SocialUtils", "intent is null?!")
            return
        }
        // The caller's handler is wrapped so that auth responses are checked before it sees them;
        // requests pass through unchanged.
        initApi().handleIntent(intent, object : IWXAPIEventHandler {
            override fun onReq(req: BaseReq?) {
                handler.onReq(req)
            }

            override fun onResp(resp: BaseResp?) {
                if (resp is SendAuth.Resp) {
                    val expected = cAuthState
                    // Clearing the state before comparing makes each stored state good for one
                    // response only, so a second or replayed response fails the check.
                    cAuthState = null
                    // A missing or mismatched state turns the response into a denial with a null
                    // code. For example, a response to an earlier doAuth arriving after a newer
                    // doAuth replaced cAuthState is rejected.
                    if (expected == null || resp.state != expected) {
                        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED
                        resp.code = null
                    }
                }
                handler.onResp(resp)
            }
        })
    }

    /**
     * Returns the activity stored by the latest auth or share call, or null once it has been
     * collected.
     */
    fun currentActivity(): Activity? {
        return cActivity?.get()
    }

    fun currentAuthListener(): AuthListener? = cAuthListener

    fun currentShareListener(): ShareListener? = cShareListener
}
