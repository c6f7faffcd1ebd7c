/*
 * Implements the SDK's NetworkClient on top of HttpAgent. Each request method builds RequestParams
 * and hands them to execute, which runs HttpAgent.executeDirectly with a string handler. Failed
 * results become the SDK's CommonHttpException subclasses, so callers see exceptions instead of
 * result objects. The request context argument is accepted but not read.
 */
package com.bytedance.bdtracker

import cn.lorriren.network.CommonHttpException
import cn.lorriren.network.NetworkClient
import com.ss.android.evvidex.lorriren.sdk.exception.IOCommonHttpException
import com.ss.android.evvidex.lorriren.sdk.exception.NetworkErrorCommonHttpException
import com.ss.android.evvidex.lorriren.sdk.exception.StatusCommonHttpException
import java.util.HashMap
import platform.http.HttpAgent
import platform.http.HttpMethod
import platform.http.RequestParams
import platform.http.directhandler.StringReponseDirectHandler
import platform.http.result.LocalIoFailedResult
import platform.http.result.NetworkFailedResult
import platform.http.result.StatusCodeFailedResult

public class HttpNetworkClient : NetworkClient() {

    @Throws(CommonHttpException::class)
    public override fun get(url: String, requestHeaders: Map<String, String>,
                            ctx: NetworkClient.ReqContext?): String {
        // No separate query map is set, so any query parameters must already be in url.
        val builder = RequestParams.Builder()
        val params = builder.url(url)
            .method(HttpMethod.GET)
            .headers(requestHeaders)
            .urlQuery(null)
            .build()
        return execute(params)
    }

    @Throws(CommonHttpException::class)
    public override fun post(url: String, params: Map<String, String>?,
                             requestHeaders: Map<String, String>, ctx: NetworkClient.ReqContext?): String {
        // A null form map is replaced with an empty HashMap, so urlEncodedForm always gets a
        // non-null map.
        var mparams = params;
        if(params == null) {
            mparams = HashMap()
        }
        val request = RequestParams.Builder()
            .url(url)
            .method(HttpMethod.POST)
            .urlEncodedForm(mparams)
            .headers(requestHeaders)
            .build()
        return execute(request)
    }

    /**
     * Sends data as the raw request body. Unlike the form variant, this one accepts a null headers
     * map.
     */
    @Throws(CommonHttpException::class)
    public override fun post(url: String, data: ByteArray,
                             requestHeaders: Map<String, String>?, ctx: NetworkClient.ReqContext?): String {
        val params = RequestParams.Builder()
            .url(url)
            .method(HttpMethod.POST)
            .headers(requestHeaders)
            .byteBody(data)
            .build()
        return execute(params)
    }

    private fun execute(params: RequestParams): String {
        val result = HttpAgent.executeDirectly(params, StringReponseDirectHandler())
        // The second element of the pair holds the failure. Network errors, status-code failures
        // and local IO failures each map to their own exception type, which carries the status
        // code and message or the IO exception's message.
        when (val failedResult = result.second) {
            is NetworkFailedResult -> {
                throw NetworkErrorCommonHttpException("")
            }
            is StatusCodeFailedResult -> {
                throw StatusCommonHttpException(failedResult.code, failedResult.message)
            }
            is LocalIoFailedResult -> {
                throw IOCommonHttpException(failedResult.exception.message)
            }
        }
        // Any other second value, including null, does not throw, and the response string is
        // returned.
        return result.first
    }
}
