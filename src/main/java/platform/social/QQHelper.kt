/*
 * Uses the QQ open SDK to log in and to share links or photos to QQ or QZone, and sends plain text
 * straight to the QQ app. One Tencent instance is created lazily and then reused. Each login or
 * share call replaces the stored IUiListener with one that turns SDK callbacks into AuthListener
 * or ShareListener calls for the platform asked for. The host activity must forward its activity
 * results to onActivityResult. Because the listener is replaced each time, only the most recent
 * request receives its outcome.
 */
package platform.social

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.lang.ref.WeakReference
import org.json.JSONObject
import platform.nanoinject.NanoInject
import platform.social.auth.AuthListener
import platform.social.auth.AuthPlatform
import platform.social.share.ShareListener
import platform.social.share.SharePlatform
import platform.social.share.model.BaseImage
import platform.social.share.model.BaseLink
import platform.social.util.Utils

object QQHelper {

    val TAG = "QQHelper"

    // Tencent初始化
    private fun initTencent(): Tencent {
        // The `return` inside run exits initTencent itself. The new instance is stored in cTencent
        // first, so later calls reuse it.
        return cTencent ?: run {
            val appContext = NanoInject.instance().get(Application::class.java) as Application
            return Tencent.createInstance(SocialConsts.QQ_APPID, appContext).apply { cTencent = this }
        }
    }

    fun isAppInstalled(): Boolean {
        val appContext = NanoInject.instance().get(Application::class.java) as Application
        return initTencent().isQQInstalled(appContext)
    }

    /**
     * Results arrive only after the host forwards onActivityResult.
     */
    fun doAuth(activity: Activity, listener: AuthListener?) {
        cActivity = WeakReference(activity)
        cAuthListener = listener

        uiListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                // Responses that are not a JSONObject are dropped without notifying the listener.
                // JSONObject.get throws JSONException when a key is missing.
                val jsonObj = response as? JSONObject ?: return
                val tokenMap = HashMap<String, String>()
                tokenMap["access_token"] = jsonObj["access_token"].toString()
                tokenMap["refresh_token"] = "123456"
                tokenMap["expires_in"] = jsonObj["expires_in"].toString()
                listener?.onComplete(AuthPlatform.QQ, tokenMap)
            }

            override fun onCancel() {
                listener?.onCancel(AuthPlatform.QQ)
            }

            override fun onError(uiError: UiError) {
                listener?.onError(AuthPlatform.QQ, RuntimeException(uiError.errorMessage ?: "验证QQ帐号时出错"))
            }
        }.also {
            initTencent().login(activity, SocialConsts.QQ_SCOPE, it)
        }
    }

    fun doShareLink(activity: Activity, platform: SharePlatform, link: BaseLink, listener: ShareListener?) {
        cActivity = WeakReference(activity)
        cShareListener = listener

        val bundle = Bundle()
        // The SDK reads these fixed string keys.
        bundle.putInt("req_type", 1)
        bundle.putString("appName", SocialHelper.KAppName)
        bundle.putString("title", link.title)
        bundle.putString("summary", link.content)
        bundle.putString("targetUrl", link.link)
        val linkPhoto = link.icon
        linkPhoto?.let {
            // Image precedence is url, then localPath, then localResId. A resource is copied to a
            // temporary file, and if the copy returns an empty path no image key is set.
            if (it.url != "") {
                // 网络图片
                bundle.putString("imageUrl", it.url)
            } else if (it.localPath != "") {
                // 本地图片
                bundle.putString("imageLocalUrl", it.localPath)
            } else if (it.localResId != 0) {
                // 本地资源图片
                val tmpLocalUrl = Utils.copyResourceToTmpFile(activity, it.localResId)
                if (tmpLocalUrl != "") {
                    bundle.putString("imageLocalUrl", tmpLocalUrl)
                }
            }
        }

        // QQ gets cflag 2 and QZone gets cflag 1. Any other platform leaves cflag unset.
        when (platform) {
            SharePlatform.QQ -> bundle.putInt("cflag", 2)
            SharePlatform.QZone -> bundle.putInt("cflag", 1)
            else -> {}
        }

        uiListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                listener?.onResult(platform)
            }

            override fun onCancel() {
                listener?.onCancel(platform)
            }

            override fun onError(uiError: UiError) {
                listener?.onError(platform, RuntimeException(uiError.errorMessage ?: "分享到QQ/Qzone时出错"))
            }
        }.also {
            initTencent().shareToQQ(activity, bundle, it)
        }
    }

    /**
     * Only photo.localPath is sent, so the photo must already be a local file. A URL or resource
     * id on it is ignored.
     */
    fun doSharePhoto(activity: Activity, platform: SharePlatform, photo: BaseImage, listener: ShareListener?) {
        cActivity = WeakReference(activity)
        cShareListener = listener

        val bundle = Bundle()
        bundle.putString("imageLocalUrl", photo.localPath)
        bundle.putString("appName", SocialHelper.KAppName)
        bundle.putInt("req_type", 5)
        when (platform) {
            SharePlatform.QQ -> bundle.putInt("cflag", 2)
            SharePlatform.QZone -> bundle.putInt("cflag", 1)
            else -> {}
        }

        uiListener = object : IUiListener {
            override fun onComplete(response: Any?) {
                listener?.onResult(platform)
            }

            override fun onCancel() {
                listener?.onCancel(platform)
            }

            override fun onError(uiError: UiError) {
                listener?.onError(platform, RuntimeException(uiError.errorMessage ?: "分享到QQ/Qzone时出错"))
            }
        }.also {
            initTencent().shareToQQ(activity, bundle, it)
        }
    }

    /**
     * Takes no listener and reports no result. Any Throwable, including one raised when the target
     * app is missing, becomes a toast instead.
     */
    fun doShareTextToQQ(activity: Activity, title: String, text: String, platform: SharePlatform = SharePlatform.QQ) {
        try {
            Intent(Intent.ACTION_SEND).run {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, title)
                putExtra(Intent.EXTRA_TEXT, text)
                when (platform) {
                    SharePlatform.QQ -> putExtra("cflag", 2)
                    SharePlatform.QZone -> putExtra("cflag", 1)
                    else -> {}
                }

                // QQ
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // The explicit component sends the intent straight to this activity, with no
                // chooser shown.
                component = ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")

                activity.startActivity(this)
            }
        } catch (e: Throwable) {
            SocialToastUtils.show("QQ分享异常，请稍后再试")
        }
    }

    /**
     * Hands the result to the most recent uiListener. It returns the SDK's boolean, which tells
     * whether the result was handled.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
    }

    /**
     * Held weakly so this singleton does not keep the activity alive.
     */
    private var cActivity: WeakReference<Activity>? = null
    private var cAuthListener: AuthListener? = null
    private var cShareListener: ShareListener? = null

    private var cTencent: Tencent? = null
    /**
     * Replaced by every doAuth, doShareLink and doSharePhoto call, and read by onActivityResult.
     */
    private var uiListener: IUiListener? = null
}
