/*
 * Hosts a React Native photo course screen. init builds the React instance manager and then calls
 * firstLoad, which fetches course data over HTTP. On success, handleData turns the payload into
 * JSON and starts the React app with it. The request handler shows loading when it begins, shows
 * an error on failure and ends loading whatever the result, and refresh repeats the same fetch.
 */
package com.ss.android.evvidex.find.controller

import android.os.Bundle
import com.bytedance.bdtracker.VisionApi
import com.google.gson.Gson
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseRnActivity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.rn.RnInstanceManager
import com.ss.android.evvidex.find.model.PhotoCourseModel
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.nanoinject.NanoInject

@PageName("page_course")
class PhotoCourseActivity : BaseRnActivity() {

    override fun getViewLayout(): Int {
        return R.layout.activity_rn_common
    }

    override fun getModuleName(): String {
        return "course"
    }

    override fun init() {
        super.init()
        // Must be set before firstLoad runs, because handleData passes this manager to
        // startReactApplication.
        mReactInstanceManager = RnInstanceManager.getReactInstanceManager(moduleName, channelName, this)
        firstLoad()
    }

    override fun firstLoad() {
        VisionApi.getPhotoCourses(object :JsonResponseHandler<PhotoCourseModel>(){
            override fun lifecycle(): PageLifecycle? = this@PhotoCourseActivity

            override fun begin() {
                showLoading()
            }

            override fun success(data: PhotoCourseModel) {
                data as PhotoCourseModel
                handleData(data)
            }

            override fun failed(r : FailedResult) {
                showError()
            }

            override fun end(result: IResult) {
                loadingFinished()
            }
        })
    }

    override fun refresh() {
        firstLoad()
    }

    private fun handleData(data:PhotoCourseModel){
        val props = Bundle()
        // The data field is serialized with the Gson instance from NanoInject, so the React side
        // gets "tabs" as a JSON string rather than as a structured object.
        val tabs = NanoInject.instance().get(Gson::class.java).toJson(data.data)
        if(tabs!=null) {
            props.putSerializable("tabs",tabs)
            props.putBoolean("isHasHeader",true)
            mReactRootView.startReactApplication(mReactInstanceManager,moduleName,props)
        }else{
            showError()
        }
    }

}
