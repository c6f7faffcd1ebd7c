/*
 * Wraps two water-color HTTP calls made through HttpAgent, each reporting through a callback that
 * receives null on failure. fetchWaterColorInfo loads the remote item list and stores non-empty
 * results in WaterColorConfig before handing them on. generateVideo checks the local source and
 * optional paint files, uploads them as a multipart POST with the item id, and accepts only a
 * response whose result is exactly "SUCCESS"; rejected or failed uploads are also logged through
 * WaterColorLogHelper.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import com.ss.android.evvidex.common.applog.WaterColorLogHelper
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.smash.model.SkyVideoUrlResultModel
import com.ss.android.evvidex.smash.model.WaterColorItemModel
import com.ss.android.evvidex.smash.model.WaterColorResult
import java.io.File
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

object WaterColorApi {

    /**
     * Sends a GET with no parameters. A null or empty list and a failed request both yield null,
     * and only a non-empty list is saved to WaterColorConfig.
     */
    @JvmStatic
    fun fetchWaterColorInfo(callBack: (ArrayList<WaterColorItemModel>?) -> Unit) {
        val params = HashMap<String, String>()
        HttpAgent.get(
            Urls.TC_GET_WATER_COLOR_INFO,
            params,
            object : JsonResponseHandler<WaterColorResult>() {
                override fun success(data: WaterColorResult) {
                    if (data.dataList != null && !data.dataList.isNullOrEmpty()) {
                        WaterColorConfig.instance.saveRemoteData(data)
                        callBack.invoke(data.dataList)
                    } else {
                        callBack.invoke(null)
                    }
                }

                override fun failed(result: FailedResult) {
                    super.failed(result)
                    callBack.invoke(null)
                }

            }
        )

    }

    /**
     * Inputs are checked before any request: an empty srcPath, a missing or zero-length source
     * file, or a given paint file that is missing or empty reports null at once, with no request
     * and no log entry. Example: with paintPath empty, only "src" is uploaded.
     */
    @JvmStatic
    fun generateVideo(
        pageLifecycle: PageLifecycle,
        srcPath: String?,
        paintPath: String?,
        id: Int,
        callBack: (SkyVideoUrlResultModel?) -> Unit
    ) {
        val fileMap = HashMap<String, File>()
        val paramMap = HashMap<String, String>()
        if (srcPath.isNullOrEmpty()) {
            callBack.invoke(null)
        } else {
            if (!paintPath.isNullOrEmpty()) {
                val paint = File(paintPath)
                if (!paint.exists() || paint.length() <= 0) {
                    callBack.invoke(null)
                    return
                }
                fileMap["paint"] = paint
            }
            val src = File(srcPath)
            if (src.exists() && src.length() > 0) {
                fileMap["src"] = src
                paramMap["id"] = id.toString()
                HttpAgent.post(
                    Urls.TC_POST_WATER_COLOR_GEN_VIDEO,
                    paramMap,
                    fileMap,
                    object : JsonResponseHandler<SkyVideoUrlResultModel>() {
                        override fun success(data: SkyVideoUrlResultModel) {
                            // TextUtils.equals is null-safe and case-sensitive, so a null or
                            // lowercase result counts as rejection.
                            if (TextUtils.equals(data.result, "SUCCESS")) {
                                callBack.invoke(data)
                            } else {
                                // In both rejection paths the callback runs before the log call,
                                // and both record the same URL error reason under this id.
                                callBack.invoke(null)
                                WaterColorLogHelper.produceAction(
                                    id,
                                    WaterColorLogHelper.CONTENT_TYPE_VIDEO,
                                    false,
                                    WaterColorLogHelper.ERROR_REASON_URL
                                )
                            }
                        }

                        override fun failed(result: FailedResult) {
                            super.failed(result)
                            callBack.invoke(null)
                            WaterColorLogHelper.produceAction(
                                id,
                                WaterColorLogHelper.CONTENT_TYPE_VIDEO,
                                false,
                                WaterColorLogHelper.ERROR_REASON_URL
                            )
                        }

                        // Gives HttpAgent the caller's PageLifecycle for this upload;
                        // fetchWaterColorInfo supplies none.
                        override fun lifecycle(): PageLifecycle? {
                            return pageLifecycle
                        }
                    }
                )
            } else {
                callBack.invoke(null)
            }
        }
    }

}
