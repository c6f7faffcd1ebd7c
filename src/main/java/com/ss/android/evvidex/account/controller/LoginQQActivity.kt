package com.ss.android.evvidex.account.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.bytedance.bdtracker.TagMarkApi
import com.ss.android.evvidex.common.entity.LoginOtherEntity

import org.json.JSONObject

import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.IResult
import platform.social.SocialHelper
import platform.social.auth.AuthAction
import platform.social.auth.AuthPlatform
import platform.social.auth.DefaultAuthListener

/**
 * QQ sign-in for LoginStartFragment, with no view of its own. QQ's auth params are exchanged for
 * the app's account, and the LoginOtherEntity goes back under "qq_auth_res" with RESULT_OK. A
 * cancelled or failed sign-in, or a missing QQ client, finishes with RESULT_CANCELED.
 */
class LoginQQActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!SocialHelper.isClientInstall(AuthPlatform.QQ)) {
            // AuthAction shows the install toast and never calls the listener.
            AuthAction.Builder(this).platform(AuthPlatform.QQ).build().doAuth()
            finish()
            return
        }
        AuthAction.Builder(this)
                .platform(AuthPlatform.QQ)
                .listener(object : DefaultAuthListener() {
                    override fun onComplete(platform: AuthPlatform, data: Map<String, String>) {
                        // The auth params go to the server as one JSON object, as for the other
                        // platforms.
                        login(JSONObject(data).toString())
                    }

                    override fun onCancel(platform: AuthPlatform) {
                        finish()
                    }

                    override fun onError(platform: AuthPlatform, throwable: Throwable) {
                        finish()
                    }
                })
                .build().doAuth()
    }

    private fun login(params: String) {
        TagMarkApi.loginWithOther("qq", params, object : JsonResponseHandler<LoginOtherEntity>() {
            override fun success(data: LoginOtherEntity) {
                setResult(Activity.RESULT_OK, Intent().putExtra("qq_auth_res", data))
            }

            override fun end(result: IResult) {
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ answers the sign-in through this page's result.
        SocialHelper.onActivityResult(requestCode, resultCode, data)
    }
}
