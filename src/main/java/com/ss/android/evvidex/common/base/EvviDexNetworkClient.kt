package com.ss.android.evvidex.common.base

import com.bytedance.tea.common.utilityapplogtob.NetworkClient
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException

/**
 * The network client of the app log SDK: a GET, or a POST of the SDK's encoded bytes, sent with
 * OkHttp; the response body comes back as text.
 */
class EvviDexNetworkClient : NetworkClient() {

    private val client = OkHttpClient()

    @Throws(IOException::class)
    override fun get(url: String, requestHeaders: Map<String, String>?): String {
        val builder = Request.Builder().url(url).get()
        requestHeaders?.forEach { (name, value) -> builder.addHeader(name, value) }
        return execute(builder.build())
    }

    @Throws(IOException::class)
    override fun post(url: String, data: ByteArray, requestHeaders: Map<String, String>?): String {
        val builder = Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/octet-stream"), data))
        requestHeaders?.forEach { (name, value) -> builder.addHeader(name, value) }
        return execute(builder.build())
    }

    @Throws(IOException::class)
    private fun execute(request: Request): String {
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("HTTP " + response.code() + " for " + request.url())
            }
            return response.body()?.string() ?: ""
        }
    }
}
