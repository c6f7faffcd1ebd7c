package platform.social

import android.app.Activity
import android.app.Application
import android.content.Intent
import platform.nanoinject.NanoInject
import platform.social.auth.AuthListener
import platform.social.auth.AuthPlatform

/**
 * The one entry for sign-in and the other platform calls the pages make; it picks the platform's
 * helper.
 */
object SocialHelper {

    /**
     * The app's own name, as the platforms show it beside a share.
     */
    @JvmStatic
    val KAppName: String
        get() {
            val app = NanoInject.instance().get(Application::class.java)
            return app.applicationInfo.loadLabel(app.packageManager).toString()
        }

    @JvmStatic
    fun isClientInstall(platform: AuthPlatform): Boolean {
        return when (platform) {
            AuthPlatform.Weixin -> WxHelper.isAppInstalled()
            AuthPlatform.QQ -> QQHelper.isAppInstalled()
            AuthPlatform.Weibo -> WbHelper.isAppInstalled()
            AuthPlatform.BdOpen -> BdOpenHelper.isAppInstalled()
        }
    }

    @JvmStatic
    fun doAuth(activity: Activity, platform: AuthPlatform, listener: AuthListener?) {
        listener?.onStart(platform)
        when (platform) {
            AuthPlatform.Weixin -> WxHelper.doAuth(activity, listener)
            AuthPlatform.QQ -> QQHelper.doAuth(activity, listener)
            AuthPlatform.Weibo -> WbHelper.doAuth(activity, listener)
            AuthPlatform.BdOpen -> BdOpenHelper.doAuth(activity, listener)
        }
    }

    /**
     * Pages that start a QQ sign-in or share or a Weibo sign-in pass their results on here, for
     * the app's answer.
     */
    @JvmStatic
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        QQHelper.onActivityResult(requestCode, resultCode, data)
        WbHelper.onActivityResult(requestCode, resultCode, data)
    }

    @JvmStatic
    fun openWXMiniProgram(userName: String?, path: String?, miniType: Int) {
        WxHelper.openMiniProgram(userName, path, miniType)
    }

    @JvmStatic
    fun openWXPay(appId: String?, partnerId: String?, prepayId: String?, packageValue: String?,
                  nonceStr: String?, timeStamp: String?, sign: String?, extData: String?): Boolean {
        return WxHelper.doPay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign, extData)
    }
}
