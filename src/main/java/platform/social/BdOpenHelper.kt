package platform.social

import android.app.Activity
import android.app.Application
import com.bytedance.sdk.account.common.model.SendAuth
import com.bytedance.sdk.account.open.tt.impl.TTOpenApiFactory
import platform.nanoinject.NanoInject
import platform.social.auth.AuthListener

/**
 * Sign-in with the Toutiao account through its open SDK. The page that started it clears
 * cAuthListener when it goes; the SDK's answer (an auth code) goes to onContinue.
 */
object BdOpenHelper {
    @JvmField
    var cAuthListener: AuthListener? = null

    fun isAppInstalled() = TTOpenApiFactory.create(NanoInject.instance().get(Application::class.java)).isAppInstalled

    fun doAuth(activity: Activity, listener: AuthListener?) {
        cAuthListener = listener
        val request = SendAuth.Request().apply {
            scope = "user_info"
            callerLocalEntry = DYBDEntryActivity::class.java.name
        }
        TTOpenApiFactory.create(activity).authorize(request)
    }
}
