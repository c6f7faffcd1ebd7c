/*
 * Downloads a URL synchronously with OkHttp into a directory. The file is named from the caller's
 * name plus an extension taken from the response's content type. download wraps this and turns any
 * failure into null.
 */
package com.ss.android.evvidex.common.service

import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.Okio

fun download(url: String, dirPath: String): String? {
    return try {
        File(dirPath).mkdirs()
        // The name is the URL's hash code, which can be negative, giving a name such as "-1234".
        val file = downloadFile(url, dirPath, url.hashCode().toString(), null)
        return file.absolutePath
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }
}

fun downloadFile(url: String, dir: String, name: String, fileExt: String?): File {
    // The call runs on the current thread, so callers must not be on the main thread.
    val response = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
    if (!response.isSuccessful) {
        response.body()?.close()
        throw IOException("Unexpected response code " + response.code())
    }
    val contenType = response.header("content-type", null)
    // A content type of "image/png" gives ".png". Otherwise fileExt is used exactly as passed, so
    // "jpg" without a dot yields "namejpg".
    val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contenType)
            ?.let { ".$it" }
            ?: fileExt
            ?: ""
    val file = File(dir, String.format("%s%s", name, ext))
    val body = response.body()
    body?.source().use { source ->
        val sink = Okio.buffer(Okio.sink(file))
        sink.use { it.writeAll(source) }
    }
    return file
}
