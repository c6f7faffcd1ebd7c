/*
 * Builds an image URL by putting the image server's base URL in front of a string resource
 * formatted with the user id, a size letter and the image id. makeLUrl passes "l" and makeGUrl
 * passes "g". When no context is given, the Application instance obtained from NanoInject supplies
 * the resources.
 */
package com.ss.android.evvidex.common.util

import android.app.Application
import android.content.Context
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.http.Urls
import platform.nanoinject.NanoInject

object PhotoUtils {

    @JvmStatic
    fun makeLUrl(userId: String, imageId: String, context: Context? = null): String {
        val realContext = context ?: NanoInject.instance().get(Application::class.java)
        return Urls.API_IMAGE_SERVER_URL + realContext.resources.getString(R.string.image_url, userId, "l", imageId)
    }

    @JvmStatic
    fun makeGUrl(userId: String, imageId: String, context: Context? = null): String {
        val realContext = context ?: NanoInject.instance().get(Application::class.java)
        return Urls.API_IMAGE_SERVER_URL + realContext.resources.getString(R.string.image_url, userId, "g", imageId)
    }

}
