/*
 * Fetches the vision channel list and the photo course list, each by passing its Urls endpoint, an
 * empty parameter map and the caller's handler to HttpAgent.get.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.find.model.PhotoCourseModel
import com.ss.android.evvidex.find.model.VisionChannelModel
import platform.http.HttpAgent
import platform.http.responsehandler.JsonResponseHandler

object VisionApi {
    @JvmStatic
    fun getVisionChannels(handler: JsonResponseHandler<VisionChannelModel>) {
        val url = Urls.TC_VISION_CHANNEL
        // Neither request takes parameters, so the map stays empty.
        val params = HashMap<String, String>()
        HttpAgent.get(url, params, handler)
    }

    @JvmStatic
    fun getPhotoCourses(handler: JsonResponseHandler<PhotoCourseModel>) {
        val url = Urls.TC_PHOTO_COURSE
        val params = HashMap<String, String>()
        HttpAgent.get(url, params, handler)
    }
}
