/*
 * Hosts the React Native "vision" module and picks its input data from the "is_visual_channel"
 * intent extra. init reads that flag, gets the React instance manager and calls firstLoad.
 * firstLoad fetches either the vision channel tabs or the photo courses, converts them to JSON
 * with Gson, and starts the React app with that JSON under "tabs". A loading state is shown while
 * each request runs, and an error state is shown on failure. refresh repeats the whole load.
 */
package com.ss.android.evvidex.find.controller

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bytedance.bdtracker.VisionApi
import com.google.gson.Gson
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseRnActivity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.rn.RnInstanceManager
import com.ss.android.evvidex.find.model.PhotoCourseModel
import com.ss.android.evvidex.find.model.VisionChannelModel
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.nanoinject.NanoInject
import rx.functions.Action1

@PageName("page_image")
class VisionChannelActivity : BaseRnActivity() {

    private var isVisualChannel = false
    private val mNavigateLayout: View by bind(R.id.navigate_top_layout)
    private val mTitleTv: TextView by bind(R.id.page_title)
    private val mLeftTv: TextView by bind(R.id.left_btn)

    override fun init() {
        super.init()
        // When the extras or the key are missing, the flag is false, which selects photo-course
        // mode.
        isVisualChannel = intent.extras?.getBoolean("is_visual_channel", false) ?: false
        // Must be set before firstLoad, because the success callbacks start the React app with
        // this manager.
        mReactInstanceManager = RnInstanceManager.getReactInstanceManager(moduleName, channelName, this)
        firstLoad()
    }

    override fun getModuleName() = "vision"

    override fun getViewLayout() = R.layout.activity_vision_channel

    override fun firstLoad() {
        if (isVisualChannel) {
            VisionApi.getVisionChannels(object : JsonResponseHandler<VisionChannelModel>() {
                override fun lifecycle(): PageLifecycle? {
                    return this@VisionChannelActivity
                }

                override fun begin() {
                    showLoading()
                }

                override fun success(data: VisionChannelModel) {
                    val bundle = Bundle()
                    val dataJson = NanoInject.instance().get(Gson::class.java).toJson(data.tabs)
                    if (dataJson != null) {
                        // The tabs are passed as a JSON string, with "isHasHeader" true; this mode
                        // leaves the native title bar untouched, while the other mode makes it
                        // visible.
                        bundle.putSerializable("tabs", dataJson)
                        bundle.putBoolean("isHasHeader", true)
                        mReactRootView.startReactApplication(mReactInstanceManager, moduleName, bundle)
                    } else {
                        showError()
                    }
                }

                override fun failed(r: FailedResult) {
                    showError()
                }

                override fun end(result: IResult) {
                    loadingFinished()
                }

            })
        } else {
            // In course mode the native title bar is shown with a back button, and its localized
            // title also selects which course is passed on.
            val title = resources.getString(R.string.vision_channel)
            mNavigateLayout.visibility = View.VISIBLE
            mTitleTv.text = title
            // The back button runs onBackPressed through noDoubleClick.
            mLeftTv.noDoubleClick(Action1<Void> { this.onBackPressed() })
            VisionApi.getPhotoCourses(object : JsonResponseHandler<PhotoCourseModel>() {
                override fun lifecycle(): PageLifecycle? = this@VisionChannelActivity

                override fun begin() {
                    showLoading()
                }

                override fun success(data: PhotoCourseModel) {
                    val bundle = Bundle()
                    val gson = NanoInject.instance().get(Gson::class.java)
                    val tabsData = data.data
                    // Only courses whose name equals the localized title are kept. If none match,
                    // an empty JSON array is still passed rather than showing an error.
                    val dataJson = gson.toJson(tabsData.filter { it.name == title })
                    if (dataJson != null) {
                        bundle.putSerializable("tabs", dataJson)
                        bundle.putBoolean("isHasHeader", false)
                        mReactRootView.startReactApplication(mReactInstanceManager, moduleName, bundle)
                    } else {
                        showError()
                    }
                }

                override fun failed(r: FailedResult) {
                    showError()
                }

                override fun end(result: IResult) {
                    loadingFinished()
                }

            })
        }
    }

    /**
     * Runs firstLoad again; in course mode this also resets the title and the back handler.
     */
    override fun refresh() {
        firstLoad()
    }

    companion object

}
