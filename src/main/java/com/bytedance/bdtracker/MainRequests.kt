/*
 * Issues the main screen's HTTP requests through HttpAgent, all as GET calls. Some are
 * fire-and-forget and ignore the response: the red packet post and close, the launch report and,
 * by default, the version check. refreshUserInfo stores the fetched account info in AccountManager
 * and then runs an optional callback. fetchPublishTip ties its request to a page lifecycle and
 * reports either the model or null.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.app.AccountGalleryInfo
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.main.model.CheckVersionResultModel
import com.ss.android.evvidex.main.model.MainPublishTipResultModel
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.responsehandler.SimpleStringResponseHandler
import platform.http.result.FailedResult

object MainRequests {
    @JvmStatic
    private fun requestUserInfo(handler: JsonResponseHandler<AccountGalleryInfo>) {
        HttpAgent.get(Urls.TK_GET_USER_INFO, HashMap(), handler)
    }

    @JvmStatic
    fun refreshUserInfo(callback: Runnable? = null) {
        requestUserInfo(object : JsonResponseHandler<AccountGalleryInfo>() {
            override fun success(data: AccountGalleryInfo) {
                // The account info is stored before the callback runs, so the callback can read
                // the new data from AccountManager.
                AccountManager.instance().modifyPhotoGalleryInfo(data)
                callback?.run()
            }

            override fun failed(r: FailedResult) {
                // Failures are marked handled and the callback is skipped, so a caller waiting on
                // it gets no signal of failure.
                r.setIsHandled(true)
            }
        })
    }

    /**
     * Without a handler the response is ignored, as for the other fire-and-forget requests here.
     */
    @JvmStatic
    @JvmOverloads
    fun checkAppVersion(handler: JsonResponseHandler<CheckVersionResultModel> = object : JsonResponseHandler<CheckVersionResultModel>() {
        override fun success(data: CheckVersionResultModel) {

        }
    }) {
        HttpAgent.get(Urls.TC_APP_GET_APP_VERSION, null, handler)
    }


    @JvmStatic
    fun postRedPacket() {
        HttpAgent.get(Urls.TC_POST_MAIN_REDPACKET, null, object : SimpleJsonResponseHandler() {

            override fun success() {

            }
        })
    }

    @JvmStatic
    fun closeRedPacket() {
        // This one uses a string response handler, unlike the JSON handlers of the other
        // fire-and-forget calls.
        HttpAgent.get(Urls.TC_GET_MAIN_CLOSE_RED_PACKET, null, object : SimpleStringResponseHandler() {
            override fun success(data: String?) {

            }
        })
    }

    @JvmStatic
    fun reportAppLaunch() {
        HttpAgent.get(Urls.TC_APP_GET_APP_LAUNCH, null, object : SimpleJsonResponseHandler() {

            override fun success() {

            }
        })
    }

    @JvmStatic
    fun fetchPublishTip(activity: BaseActivity? = null, fragment: BaseFragment? = null, callBack: (MainPublishTipResultModel?) -> Unit) {
        requestPublishGuide(object : JsonResponseHandler<MainPublishTipResultModel>() {

            override fun lifecycle(): PageLifecycle? {
                // With both null, no lifecycle is supplied.
                return fragment ?: activity
            }

            override fun failed(r: FailedResult) {
                // Failure is reported as null, so callers must treat null as "no tip".
                callBack.invoke(null)
            }

            override fun success(data: MainPublishTipResultModel) {
                callBack.invoke(data)
            }
        })
    }

    @JvmStatic
    private fun requestPublishGuide(handler: JsonResponseHandler<MainPublishTipResultModel>) {
        HttpAgent.get(Urls.TC_GET_MAIN_PUBLISH_GUIDE, null, handler)
    }
}
