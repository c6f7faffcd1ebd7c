/*
 * Uploads one local image file as a multipart POST and reports the outcome to a WeakHandler as a
 * Message. run calls upload, which checks cancellation and verifies that the file exists. It then
 * builds a user_id field and an optional source_path field and sends the request up to maxRetries
 * times, stopping at the first success. Apart from an early return on cancellation, each outcome,
 * including a thrown exception, is reported through sendResult, which packs the codes into what,
 * arg1 and a Bundle. cancel only sets a flag that upload reads once at the start and sendResult
 * reads when reporting. describeFile and appendDirectoryInfo build diagnostic text about the
 * directories around a missing file.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.common.utility.collection.WeakHandler
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.EvviDexHeaderHelper
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.util.FileUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.publish.model.ImageUploadResultModel
import platform.http.HttpAgent
import platform.http.HttpMethod
import platform.http.directhandler.JsonResponseDirectHandler
import platform.http.result.IResult
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class ImageUploadTask(
    private val handler: WeakHandler,
    private val imageId: String,
    private val filePath: String,
    context: Context,
    private val waterMark: Int,
    private val url: String,
    private val originPath: String?
) : Runnable {

    /**
     * Set from any thread by cancel and read before the upload starts and again in sendResult. A
     * cancel during the network calls therefore does not stop them, but the reported result
     * becomes errNo 22.
     */
    private val cancelled = AtomicBoolean()
    /**
     * Upper bound of the attempt loop, so with 3 the request is sent at most three times.
     */
    private val maxRetries = 3

    override fun run() {
        upload()
    }

    fun cancel() {
        cancelled.set(true)
    }

    private fun upload() {
        // Starts at 18 so the exception handler can tell whether a result branch had already set
        // another code; errCode likewise stays 11 unless the success branch sets 10.
        var errNo = 18
        var errCode = 11
        var ex: Exception? = null
        var exception: Boolean = false
        try {
            if (cancelled.get()) {
                // Returns without sending any message to the handler and without reaching the
                // System.gc call at the end.
                return
            }

            val params: MutableMap<String, String> = HashMap()
            params.put("user_id", AccountManager.getUserId())
            val headers = EvviDexHeaderHelper.headers()
            val pictures: MutableMap<String, File> = HashMap()
            pictures.put("photoupload", File(filePath))

            if (!FileUtil.exists(filePath)) {
                // Reported with what 11 and errNo 30, with the describeFile text as the message so
                // the receiver can see the state of the nearby directories.
                sendResult(30, "file not existed", 11, null, describeFile())
                return
            }

            // source_path is added only when the asset entry, its asset and a non-empty localId
            // all exist; otherwise the form carries user_id alone.
            if (!originPath.isNullOrEmpty()) {
                val assetEntry = LorrirenManager.getAssetEntry(originPath)
                if ((assetEntry != null) && (assetEntry.asset != null) && (assetEntry.asset.localId != null)) {
                    val localId = assetEntry.asset.localId
                    if (localId.length > 0) {
                        params.put("source_path", localId)
                    }
                }
            }

            // Attempts run back to back with no delay, and a failed attempt before the last one is
            // discarded, so only the final failure is reported. Example: failures on attempts 1
            // and 2 followed by a success on attempt 3 send a single success message.
            for (i in 1..maxRetries) {
                val httpResult =
                    HttpAgent.executeDirectly<ImageUploadResultModel>(
                        url,
                        HttpMethod.POST,
                        headers,
                        params,
                        null,
                        null,
                        pictures,
                        UploadResponseHandler()
                    )

                // A null second element of the returned pair is treated as success, and the parsed
                // model is then read from the first element.
                val result = httpResult.second as IResult?

                if (result == null) {
                    // webImageId may be null if the model has no image; sendResult then leaves out
                    // the id fields even though errNo is 0.
                    val webImageId = httpResult.first.image?.webImageId
                    errNo = 0 // upload success
                    errCode = 10
                    sendResult(
                        errNo,
                        "",
                        errCode,
                        webImageId,
                        ""
                    )
                    break
                } else if (i < maxRetries) {
                    // failed attempt: retry until the last one
                    continue
                }

                // Reached only when i equals maxRetries, so the loop ends after this branch.
                val message: String = result.toString()
                var errorType: String = ""

                // Each known type maps to an errNo and is sent with what 11. An unrecognized type
                // keeps the current errNo, which is still 18 at this point, and sends the type
                // number as the message.
                when (result.type()) {
                    2 -> {
                        errorType = "图片上传网络异常"
                        errNo = 15
                        sendResult(15, "图片上传网络异常", 11, null, message)
                    }
                    3 -> {
                        errorType = "图片上传数据解析错误"
                        errNo = 15
                        sendResult(15, "图片上传数据解析错误", 11, null, message)
                    }
                    4 -> {
                        errorType = "图片上传服务器错误"
                        errNo = 16
                        sendResult(
                            16,
                            "图片上传服务器错误",
                            11,
                            null,
                            message
                        )
                    }
                    1 -> {
                        errorType = "图片上传网络连接码错误"
                        errNo = 15
                        sendResult(
                            15,
                            "图片上传网络连接码错误",
                            11,
                            null,
                            message
                        )
                    }
                    5 -> {
                        errorType = "图片上传本地io错误"
                        errNo = 18
                        sendResult(
                            18,
                            "图片上传本地io错误",
                            11,
                            null,
                            message
                        )
                    }
                    else -> {
                        errorType = "server response is null"
                        LogFacade.customThrowableLog(
                            ImageUploadTask::class.java.getSimpleName(),
                            errorType,
                            null
                        )
                        sendResult(
                            errNo, errorType,
                            11, null, "" + result.type()
                        )
                    }
                }
                if (errorType.isNotEmpty()) {
                    LogcatUtils.e("exception in UploadImagesThread : " + errorType)
                }
            }
        } catch (e: Exception) {
            ex = e
            exception = true
        }
        // Example: if an attempt throws before any result is handled, errNo is still 18 and the
        // default message is used. If a failure branch had set errNo to 15 and something then
        // threw, the message becomes server error:15.
        if (exception) {
            LogFacade.customThrowableLog(
                ImageUploadTask::class.java.getSimpleName(),
                "execute error",
                ex
            )
            LogcatUtils.e("exception in UploadImagesThread : " + ex)
            var message: String = "图片上传逻辑异常"
            if (errNo != 18) {
                message = "server error:" + errNo
            }
            sendResult(
                errNo, message,
                errCode, null, ex.toString()
            )
        }

        System.gc()
    }

    /**
     * The imageId parameter shadows the field. The parameter is the id returned by the server and
     * is stored under web_img_id, while this.imageId, the id given to the constructor, is stored
     * under img_id.
     */
    private fun sendResult(errNo: Int, msg: String, what: Int, imageId: String?, message: String) {
        var errNo = errNo
        var subCause = msg
        // Cancellation overrides whatever was passed in, so errNo becomes 22, and the id fields
        // below are then skipped because errNo is no longer 0.
        if (cancelled.get()) {
            LogUtil.i("interrupted")
            errNo = 22
            subCause = "server errorNo: " + 22
        }
        val targetMessage = handler.obtainMessage()
        targetMessage.what = what
        targetMessage.arg1 = errNo
        val data = Bundle()
        // Id and path fields are added only for a success that returned an id; sub_cause and
        // message are set in every case.
        if (errNo == 0 && imageId != null) {
            data.putString("img_id", this.imageId)
            data.putString("web_img_id", imageId)
            data.putString("file_path", filePath)
        }

        data.putString("sub_cause", subCause)
        data.putString("message", message)
        targetMessage.data = data
        handler.sendMessage(targetMessage)
    }

    /**
     * Empty subclass passed to executeDirectly so that the handler's type parameter is fixed to
     * ImageUploadResultModel for the upload call.
     */
    class UploadResponseHandler internal constructor() :
        JsonResponseDirectHandler<ImageUploadResultModel>()


    /**
     * Returns an empty string for an empty path or for any thrown error; otherwise returns the
     * path and its isFile flag followed by the ancestor listings from appendDirectoryInfo.
     */
    private fun describeFile(): String {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return ""
            }

            val sb = StringBuilder()
            val file = File(filePath)
            sb.append("filePath:").append(filePath).append(" isFile:").append(file.isFile).append(",")

            appendDirectoryInfo(file, sb, 2)
            return sb.toString()

        } catch (error: Throwable) {
            LogcatUtils.logException(error)
        }

        return ""

    }

    /**
     * Appends the parent of file, lists that parent's children with their existence and directory
     * flags, then recurses on the parent while maxParentDepth is above 0. Starting from 2, as
     * describeFile does, the calls run with depths 2, 1 and 0, so the parent, grandparent and
     * great-grandparent are described, or fewer if parentFile becomes null at the filesystem root.
     */
    private fun appendDirectoryInfo(file: File, sb: StringBuilder, maxParentDepth: Int) {
        try {
            val parentFile = file.parentFile
            if (parentFile != null) {
                sb.append("$parentFile").append(" exit ").append(parentFile.exists()).
                    append(" isDirectory:").append(parentFile.isDirectory).append(",")
                if (parentFile.isDirectory) {
                    val parentPath = parentFile.absolutePath
                    // File.list returns null when the directory cannot be read, and in that case
                    // no child entries are written.
                    val nameArray = parentFile.list()
                    sb.append("{")
                    nameArray?.also {
                        for ((index, name) in it.withIndex()) {
                            if (name != null) {
                                val pPath = parentPath + File.separator + name
                                val pfile = File(pPath)
                                sb.append("$index $name exist ").append(pfile.exists().toString() + ",")
                                    .append(" isDirectory:").append(pfile.isDirectory).append(",")
                            }
                        }
                        sb.append("}")
                    }
                }
                if (maxParentDepth > 0) {
                    appendDirectoryInfo(parentFile, sb, maxParentDepth - 1)
                }
            }
        } catch (e: Throwable) {
            // Errors are logged and swallowed, so describeFile still returns whatever text was
            // appended before the failure.
            LogcatUtils.logException(e)
        }
    }

    companion object {
    }
}
