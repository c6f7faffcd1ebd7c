/*
 * Uploads a source image, plus an optional mask image, as a multipart POST to request a generated
 * sky video, and separately fetches a share URL for a video id. Both methods answer only through
 * the caller's callback. generateSkyVideo passes the parsed model only when its result equals
 * "SUCCESS" and passes null otherwise, while fetchShareUrl passes the model's videoUrl on success
 * and an empty string on failure. Each response handler returns the caller's PageLifecycle from
 * lifecycle().
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.smash.model.SkyVideoUrlResultModel
import java.io.File
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

object SkyAnimationApi {

    @JvmStatic
    fun generateSkyVideo(
            pageLifecycle: PageLifecycle,
            maskPath: String?,
            srcPath: String?,
            hasPeople: Boolean,
            id: Int, callBack: (SkyVideoUrlResultModel?) -> Unit
    ) {
        // caches1 holds the file parts and caches2 holds the plain string fields, each keyed by
        // form field name; both are handed to HttpAgent.post.
        val caches1 = HashMap<String, File?>()
        val caches2 = HashMap<String, String?>()
        if (srcPath.isNullOrEmpty()) {
            callBack(null)
            return
        }
        // A null or empty maskPath just omits the mask part, but a non-empty path to a missing or
        // zero-length file ends with null before any request is made.
        if (!maskPath.isNullOrEmpty()) {
            val maskFile = File(maskPath)
            if (maskFile.exists() && maskFile.length() > 0) {
                caches1["sky_mask"] = maskFile
            } else {
                callBack(null)
                return
            }
        }
        val srcFile = File(srcPath)
        if (!srcFile.exists() || srcFile.length() <= 0L) {
            callBack(null)
            return
        }
        caches1["src"] = srcFile
        // true is sent as "1" and false as "0"; the id is sent as its decimal text, so 7 becomes
        // "7".
        caches2["has_people"] = if (hasPeople) "1" else "0"
        caches2["id"] = id.toString()
        HttpAgent.post(
                Urls.TC_POST_SKY_ANIMATION_GEN_VIDEO,
                caches2,
                caches1,
                object : JsonResponseHandler<SkyVideoUrlResultModel>() {
                    override fun success(data: SkyVideoUrlResultModel) {
                        handleResult(data)
                    }

                    private fun handleResult(data: SkyVideoUrlResultModel) {
                        LogUtil.d("##### success data.result=${data.result} ")
                        // A result other than "SUCCESS", including null, is reported as null, so
                        // the callback never receives an unsuccessful model.
                        if (TextUtils.equals(data.result, "SUCCESS")) {
                            callBack(data)
                        } else {
                            callBack(null)
                        }
                    }

                    // The callback gets null before the failure is logged.
                    override fun failed(data: FailedResult) {
                        super.failed(data)
                        callBack(null)
                        LogUtil.i("##### data failed ~ ")
                    }

                    override fun lifecycle(): PageLifecycle? {
                        return pageLifecycle
                    }
                })
    }


    @JvmStatic
    fun fetchShareUrl(pageLifecycle: PageLifecycle, videoId: String, callBack: (String?) -> Unit) {
        // videoId is put into the URL template with String.format, and no query parameters are
        // sent.
        HttpAgent.get(
                String.format(Urls.TC_GET_SKY_ANIMATION_SHARE_URL, videoId),
                HashMap<String, String>(),
                object : JsonResponseHandler<SkyVideoUrlResultModel>() {
                    override fun success(data: SkyVideoUrlResultModel) {
                        handleResult(data)
                    }


                    // A failed request reports "" instead of null.
                    override fun failed(result: FailedResult) {
                        super.failed(result)
                        callBack("")
                    }

                    override fun lifecycle(): PageLifecycle? {
                        return pageLifecycle
                    }


                    private fun handleResult(data: SkyVideoUrlResultModel) {
                        callBack(data.videoUrl)
                    }

                })
    }
}
