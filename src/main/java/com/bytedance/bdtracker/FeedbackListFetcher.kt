/*
 * Requests the feedback list with app and device identifiers, counts the items newer than a stored
 * id, and writes that count into AccountRedDotInfo as the feedback total. The id stored under
 * feedback_max_id both narrows the request through min_id and filters the returned items. It is
 * only read here. Failures run the default handling and are then marked handled, and the request
 * is tied to the given page lifecycle.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.app.AccountRedDotInfo
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.app.EvviDexDeviceHelper
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefHelper
import com.ss.android.evvidex.setting.model.FeedbackListResult

import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

object FeedbackListFetcher {

    /**
     * 获取意见反馈列表
     */
    @JvmStatic
    fun fetchFeedbackCount(pageLifecycle: PageLifecycle?) {
        val params = HashMap<String, String>()
        params["app_name"] = EvviDexAppContext.kAppName
        params["channel"] = "feedback"
        params["device_id"] = EvviDexDeviceHelper.instance().getDeviceId()
        params["aid"] = EvviDexAppContext.kAid.toString()
        params["appkey"] = EvviDexAppContext.APPKEY
        params["iid"] = EvviDexDeviceHelper.instance().getInstallId()

        // A value of -1 means no id is stored. Then min_id is omitted and every returned item with
        // an id above -1 is counted.
        val newsInitId = SharedPrefHelper.getInstance().getInt("feedback_max_id", -1)
        if (newsInitId >= 0) {
            params["min_id"] = newsInitId.toString()
        }
        HttpAgent.get("https://feedback.example/feedback/2/list/", params, object : JsonResponseHandler<FeedbackListResult>(){

            override fun success(data: FeedbackListResult) {
                var count = 0
                data.data?.let { list ->
                    if (list.size > 0) {
                        list.forEach { item ->
                            if (item.id > newsInitId) {
                                count++
                            }
                        }
                    }
                }
                // The count replaces the previous total rather than adding to it. It is written
                // even when the list is null or empty, which resets the total to 0.
                val red = AccountRedDotInfo.getInstance()
                red.feedbackTotal = count
                AccountRedDotInfo.updateInstance(red)
            }

            override fun failed(result: FailedResult) {
                super.failed(result)
                result.setIsHandled(true)
            }

            override fun lifecycle(): PageLifecycle? = pageLifecycle

            override fun hasResultKey(): Boolean {
                return false
            }
        })
    }
}
