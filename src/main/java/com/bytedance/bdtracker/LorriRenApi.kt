/*
 * Wraps the LorriRen bind endpoints on HttpAgent: a bind-status GET, a bind POST, and a
 * bind-status check that reduces the response to a nullable callback. Callers either pass their
 * own JsonResponseHandler or use checkBindWithCallback, which builds a handler tied to the given
 * PageLifecycle.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.lorriren.agent.BindLorriRenInfo
import com.ss.android.evvidex.lorriren.bind.BindLorrirenResult
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

object LorriRenApi {

    /**
     * Returns the object itself, so Java callers can write LorriRenApi.getInstance().
     */
    @JvmStatic
    fun getInstance(): LorriRenApi {
        return this
    }

    fun checkBind(handler: JsonResponseHandler<BindLorriRenInfo>) {
        // Sends null params, whereas bindLorriRen posts an empty map.
        HttpAgent.get(Urls.TC_LORRIREN_IS_BIND, null, handler)
    }

    fun bindLorriRen(handler: JsonResponseHandler<BindLorrirenResult>) {
        // An empty map is posted, so the request carries no parameters.
        HttpAgent.post(Urls.TC_LORRIREN_BIND, HashMap(), handler)
    }

    fun checkBindWithCallback(pageLifecycle: PageLifecycle?, callback: (BindLorriRenInfo?) -> Unit) {
        HttpAgent.get(Urls.TC_LORRIREN_IS_BIND, null,
            object : JsonResponseHandler<BindLorriRenInfo>() {

                override fun lifecycle(): PageLifecycle? {
                    return pageLifecycle
                }

                override fun success(data: BindLorriRenInfo) {
                    callback(data)
                }

                override fun failed(result: FailedResult) {
                    // Default failure handling runs first, then the result is marked handled and
                    // the callback gets null, so callers see any failure as a null argument.
                    super.failed(result)
                    result.setIsHandled(true)
                    callback(null)
                }
            })
    }
}
