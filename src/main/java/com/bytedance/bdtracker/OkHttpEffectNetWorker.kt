/*
 * Runs an EffectRequest synchronously through the supplied OkHttpClient and returns the response
 * body as a buffered stream, or null when the status is not 200, the body is missing or any
 * exception is thrown.
 */
package com.bytedance.bdtracker

import com.google.gson.Gson
import com.ss.android.ugc.effectmanager.common.EffectRequest
import com.ss.android.ugc.effectmanager.common.listener.IEffectNetWorker

import java.io.BufferedInputStream
import java.io.InputStream

import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpEffectNetWorker constructor(private val client: OkHttpClient) : IEffectNetWorker {
    override fun execute(request: EffectRequest): InputStream? {
        try {
            val builder = Request.Builder();
            // Methods other than GET and POST set no method, leaving the builder's GET default;
            // POST sends params serialised as JSON with the request's content type.
            if ("GET" == request.httpMethod) {
                builder.get();
            } else if ("POST" == request.httpMethod) {
                builder.post(
                    RequestBody.create(
                        MediaType.parse(
                            request.contentType
                        ), Gson().toJson(request.params)
                    )
                );
            }

            builder.url(request.url);
            builder.headers((request.headers.toOkHttpHeaders()));
            val response = client.newCall(builder.build()).execute();
            val code = response.code();
            val body = response.body();
            if (code == 200 && body != null) {
                // The body stays open on success; whoever reads this stream must close it to
                // release the connection.
                return BufferedInputStream(body.source().inputStream());
            } else {
                logError("url: ${request.url}, code: $code, body: ${body == null}")
                // Non-200 responses close their body here, since nothing else will.
                body?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null;
    }


    /**
     * Map 转 Headers
     */
    private fun Map<String, String>.toOkHttpHeaders(): Headers {
        val builder = Headers.Builder()
        // Map keys are unique, so each header name is added once.
        for (entry in this.entries) {
            builder.add(entry.key, entry.value)
        }
        return builder.build()
    }

}
