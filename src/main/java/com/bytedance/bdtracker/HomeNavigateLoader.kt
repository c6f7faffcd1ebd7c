/*
 * Fetches the home tab list from the server and decides whether the locally stored list must be
 * replaced. The stored list is captured before the request. On success it is compared with the
 * server list by size, then by each tab's type and name in order. The caller receives the stored
 * list with true when nothing changed. Otherwise the server result is saved and passed on with
 * false.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.app.AppSettingManager
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.main.model.HomeTabModel
import com.ss.android.evvidex.main.model.NavigateResultModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler

object HomeNavigateLoader {
    @JvmStatic
    fun fetchHomeNavigate(callback: (list: ArrayList<HomeTabModel>, noNeedUpdate: Boolean) -> Unit) {
        val cache = AppSettingManager.instance().homeNavigateList.navigateList
        // No failed override is given here, so the callback is invoked only from success.
        HomeNavigateLoader.requestNavigateList(object : JsonResponseHandler<NavigateResultModel>() {

            override fun success(data: NavigateResultModel) {
                var noNeedUpdate = true
                // An empty server list keeps noNeedUpdate true, so the cached list is returned and
                // the stored list is not overwritten.
                if (data.navigateList.size > 0) {
                    noNeedUpdate = cache.size == data.navigateList.size
                    if (noNeedUpdate) {
                        for (index in 0 until cache.size) {
                            // Only type and name are compared, so other changed fields do not
                            // trigger an update. Example: cache [A,B] against server [A,C]
                            // mismatches at index 1 and saves the server list.
                            if (cache[index].type != data.navigateList[index].type || cache[index].name != data.navigateList[index].name) {
                                noNeedUpdate = false
                                break
                            }
                        }
                    }
                }
                if (noNeedUpdate) {
                    callback.invoke(cache, true)
                } else {
                    AppSettingManager.instance().modifyHomeNavigateModel(data)
                    callback.invoke(data.navigateList, false)
                }

            }
        })
    }

    private fun requestNavigateList(handler: JsonResponseHandler<NavigateResultModel>) {
        HttpAgent.get(Urls.TC_GET_HOME_NAVIGATE_LIST, null, handler)
    }
}
