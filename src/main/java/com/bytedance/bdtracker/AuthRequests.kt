/*
 * Builds string parameter maps for three account endpoints and posts each one through HttpAgent.
 * The caller's handler receives the response, and nothing is returned or kept here.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.tuku.auth.model.AuthBlogResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler

object AuthRequests {
    @JvmStatic
    fun sendSmsCaptcha(phoneNumber: String, handler: SimpleJsonResponseHandler) {
        val url = Urls.TK_POST_CAPTCHA_TUKU_SMS
        val data: ArrayMap<String, String> = ArrayMap()
        data["mobile_number"] = phoneNumber
        HttpAgent.post(url, data, handler)
    }

    @JvmStatic
    fun signUser(
        nameStr: String,
        idCardNumberStr: String,
        numberStr: String,
        captchaCode: String,
        handler: SimpleJsonResponseHandler
    ) {
        val url = Urls.TK_POST_USER_SIGN
        val data: ArrayMap<String, String> = ArrayMap()
        data["user_realname"] = nameStr
        data["mobile_number"] = numberStr
        data["credential_number"] = idCardNumberStr
        // The captcha key is added only when the code is non-empty, so a sign-up without an SMS
        // code leaves the field out entirely.
        if (!TextUtils.isEmpty(captchaCode)) {
            data["sms_captcha"] = captchaCode
        }
        HttpAgent.post(url, data, handler)
    }

    @JvmStatic
    fun fetchPostVolume(
        idList: ArrayList<String>,
        handler: JsonResponseHandler<AuthBlogResultModel>
    ) {
        val url = Urls.TK_POST_USER_POST_VOLUME
        val data: ArrayMap<String, String> = ArrayMap()
        // An empty list asks for type "all" with no ids; otherwise ids go out as indexed keys, so
        // ["a","b"] sends type=normal, post_ids[0]=a and post_ids[1]=b.
        if (idList.size <= 0) {
            data["type"] = "all"
        } else {
            data["type"] = "normal"
            for (i in 0 until idList.size) {
                data["post_ids[$i]"] = idList[i]
            }
        }
        HttpAgent.post(url, data, handler)
    }
}
