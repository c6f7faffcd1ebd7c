package platform.social

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import platform.nanoinject.NanoInject
import platform.social.auth.AuthListener
import platform.social.auth.AuthPlatform
import platform.social.share.ShareListener
import platform.social.share.SharePlatform
import platform.social.share.model.BaseImage
import platform.social.share.model.BaseLink

/**
 * Weibo, through the Weibo app itself (no Weibo SDK is linked): text and images go to its share
 * screen as a plain send intent, and sign-in goes to its authorize screen for a result, whose
 * token extras the page hands back through onActivityResult.
 */
object WbHelper {
    const val kRequestCode = 0x5742
    private const val kAuthRequestCode = 0x5743
    private const val WEIBO_PACKAGE = "com.sina.weibo"
    private var authListener: AuthListener? = null

    fun isAppInstalled(): Boolean {
        val app = NanoInject.instance().get(Application::class.java)
        return try {
            app.packageManager.getPackageInfo(WEIBO_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun doAuth(activity: Activity, listener: AuthListener?) {
        authListener = listener
        val intent = Intent().setClassName(WEIBO_PACKAGE, "com.sina.weibo.SSOActivity")
                .putExtra("appKey", SocialConsts.WB_APP_KEY)
                .putExtra("redirectUri", SocialConsts.WB_REDIRECT_URL)
        try {
            activity.startActivityForResult(intent, kAuthRequestCode)
        } catch (e: Exception) {
            listener?.onError(AuthPlatform.Weibo, e)
        }
    }

    /** The Weibo app's answer to doAuth: its token extras reach the listener; a refusal is a cancel, no token an error. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != kAuthRequestCode) return
        val listener = authListener.also { authListener = null }
        val extras = data?.extras
        when {
            resultCode != Activity.RESULT_OK -> listener?.onCancel(AuthPlatform.Weibo)
            extras?.getString("access_token").isNullOrEmpty() ->
                listener?.onError(AuthPlatform.Weibo, RuntimeException("微博登录失败"))
            else -> listener?.onComplete(AuthPlatform.Weibo, listOf("access_token", "expires_in", "refresh_token", "uid")
                    .associateWith { extras!!.get(it)?.toString() ?: "" })
        }
    }

    /**
     * The post is the link's title followed by its address. The Weibo app gives no result back,
     * so the listener hears of a share only when it can't be started.
     */
    fun doShareLink(activity: Activity, link: BaseLink, listener: ShareListener?) {
        send(activity, textIntent("${link.title} ${link.link}".trim()), listener)
    }

    fun doSharePhoto(activity: Activity, photo: BaseImage, listener: ShareListener?) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(photo.localPath))
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        send(activity, intent, listener)
    }

    fun textIntent(text: String): Intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }

    fun send(activity: Activity, intent: Intent, listener: ShareListener?) {
        try {
            activity.startActivity(intent.setPackage(WEIBO_PACKAGE))
        } catch (e: Exception) {
            listener?.onError(SharePlatform.Weibo, e)
        }
    }
}
