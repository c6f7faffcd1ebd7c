/*
 * Runs one download per execute call, with params[0] as the URL and params[1] as the destination
 * path. doInBackground streams the body in 8192-byte chunks and calls publishProgress with a kind
 * tag (START or PROGRESS) followed by a value, and onProgressUpdate routes each pair to the
 * listener on the main thread. The Boolean result picks onSuccess or onFailed, while a cancelled
 * task gets onCanceled instead.
 */
package com.ss.android.evvidex.common.service

import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a URL (first parameter) to a file (second parameter) on a background thread and
 * tells the listener when it starts (with the size), as bytes arrive, and how it ended.
 */
class DownLoadAsyncTask : AsyncTask<String, Int, Boolean>() {

    interface FileDownLoadListener {
        fun onStart(pFileSize: Int)
        fun onProgressUpdate(incrementFileLength: Int)
        fun onSuccess()
        fun onFailed()
        fun onCanceled()
    }

    private var listener: FileDownLoadListener? = null

    fun setFileDownLoadListener(listener: FileDownLoadListener?) {
        this.listener = listener
    }

    override fun doInBackground(vararg params: String?): Boolean {
        // A missing URL or path returns false at once, which ends in onFailed.
        val url = params.getOrNull(0) ?: return false
        val path = params.getOrNull(1) ?: return false
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connect()
            // Any status outside 200–299, such as 404, returns false before the file is created.
            if (connection.responseCode !in 200..299) {
                return false
            }
            // contentLength is -1 when the server sends no length, and the listener receives it as
            // is.
            publishProgress(START, connection.contentLength)
            File(path).parentFile?.mkdirs()
            connection.inputStream.use { input ->
                FileOutputStream(path).use { output ->
                    val buffer = ByteArray(8192)
                    // Checked before each read, so a cancel stops the copy between chunks.
                    while (!isCancelled) {
                        val read = input.read(buffer)
                        if (read < 0) {
                            break
                        }
                        output.write(buffer, 0, read)
                        // Reports the size of this chunk only, not the running total.
                        publishProgress(PROGRESS, read)
                    }
                }
            }
            // A cancelled copy returns false, but AsyncTask then calls onCancelled rather than
            // onPostExecute.
            !isCancelled
        } catch (e: Exception) {
            false
        } finally {
            connection?.disconnect()
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        val kind = values.getOrNull(0) ?: return
        val value = values.getOrNull(1) ?: 0
        if (kind == START) {
            listener?.onStart(value)
        } else {
            listener?.onProgressUpdate(value)
        }
    }

    override fun onPostExecute(result: Boolean) {
        if (result) {
            listener?.onSuccess()
        } else {
            listener?.onFailed()
        }
    }

    override fun onCancelled() {
        listener?.onCanceled()
    }

    private companion object {
        const val START = 0
        const val PROGRESS = 1
    }
}
