// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. The intents between the app and the partner app: the request goes out to the partner app's
// package; its answer comes back to the caller's entry activity.
package com.bytedance.sdk.account.common.impl

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.bytedance.sdk.account.common.api.BDApiEventHandler
import com.bytedance.sdk.account.common.model.BaseReq
import com.bytedance.sdk.account.common.model.BaseResp
import com.bytedance.sdk.account.common.model.SendAuth

object OpenIntents {
    const val KEY_TYPE = "_bytedance_params_type"
    const val KEY_ERROR_CODE = "_bytedance_params_error_code"
    const val KEY_ERROR_MSG = "_bytedance_params_error_msg"

    fun isInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** False when the partner app is missing or won't take the request. */
    fun send(context: Context, packageName: String, clientKey: String?, req: BaseReq): Boolean {
        if (!isInstalled(context, packageName)) {
            return false
        }
        val extras = Bundle()
        req.toBundle(extras)
        val intent = Intent("$packageName.OPEN_SDK")
                .setPackage(packageName)
                .putExtras(extras)
                .putExtra(KEY_TYPE, req.type)
                .putExtra("_bytedance_params_client_key", clientKey)
                .putExtra("_bytedance_params_from_package", context.packageName)
                .putExtra("_bytedance_params_from_entry", req.callerLocalEntry)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: RuntimeException) {
            false
        }
    }

    /**
     * Hands the answer in the intent to the handler: a sign-in's, or one of the given kinds. An
     * intent that holds none goes to onErrorIntent.
     */
    fun handle(intent: Intent?, handler: BDApiEventHandler, vararg kinds: BaseResp): Boolean {
        val extras = intent?.extras
        if (extras != null && extras.containsKey(KEY_TYPE)) {
            val type = extras.getInt(KEY_TYPE)
            val resp = kinds.firstOrNull { it.type == type } ?: if (type == 2) SendAuth.Response() else null
            if (resp != null) {
                resp.errorCode = extras.getInt(KEY_ERROR_CODE)
                resp.errorMsg = extras.getString(KEY_ERROR_MSG)
                resp.fromBundle(extras)
                handler.onResp(resp)
                return true
            }
        }
        handler.onErrorIntent(intent)
        return false
    }
}
