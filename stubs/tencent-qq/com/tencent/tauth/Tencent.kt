// Stand-in for the QQ open SDK (com.tencent.tauth), which is not served. The QQ app does the
// sign-in and the share; this stand-in hands the request to the QQ app as an intent for a result
// and turns the result the page passes back (onActivityResultData) into the listener's callback.
// Without the QQ app installed, the listener gets an error at once.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

class Tencent private constructor(private val appId: String) {

    fun isQQInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(QQ_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        val params = Bundle()
        params.putString("scope", scope)
        return if (start(activity, "LOGIN", params, REQUEST_LOGIN, listener)) 0 else -1
    }

    fun shareToQQ(activity: Activity, params: Bundle, listener: IUiListener) {
        start(activity, "SHARE", params, REQUEST_QQ_SHARE, listener)
    }

    private fun start(activity: Activity, action: String, params: Bundle, requestCode: Int, listener: IUiListener): Boolean {
        if (!isQQInstalled(activity)) {
            listener.onError(UiError(-6, "QQ is not installed", null))
            return false
        }
        val intent = Intent("$QQ_PACKAGE.OPEN_SDK_$action")
                .setPackage(QQ_PACKAGE)
                .putExtra("app_id", appId)
                .putExtras(params)
        return try {
            activity.startActivityForResult(intent, requestCode)
            true
        } catch (e: RuntimeException) {
            listener.onError(UiError(-1, e.toString(), null))
            false
        }
    }

    companion object {
        const val QQ_PACKAGE = "com.tencent.mobileqq"
        const val REQUEST_LOGIN = 11101
        const val REQUEST_QQ_SHARE = 10103
        /** The JSON answer the QQ app puts in its result. */
        const val KEY_RESPONSE = "key_response"

        @JvmStatic
        fun createInstance(appId: String, context: Context) = Tencent(appId)

        /**
         * True when the result was a QQ request's, which then reaches the listener.
         */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?): Boolean {
            if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE) {
                return false
            }
            if (listener == null) {
                return true
            }
            if (resultCode != Activity.RESULT_OK) {
                listener.onCancel()
                return true
            }
            val response = data?.getStringExtra(KEY_RESPONSE)
            try {
                listener.onComplete(JSONObject(response ?: "{}"))
            } catch (e: JSONException) {
                listener.onError(UiError(-4, e.toString(), response))
            }
            return true
        }
    }
}
