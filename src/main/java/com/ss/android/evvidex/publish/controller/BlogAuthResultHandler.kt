/*
 * On a successful auth response, copies authPicCount into the account's gallery info and saves it.
 * It then posts a BlogAuthSuccessEvent with that count on the default EventBus and asks for a
 * user-info refresh.
 */
package com.ss.android.evvidex.publish.controller

import com.bytedance.bdtracker.MainRequests
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.tuku.auth.model.AuthBlogResultModel
import de.greenrobot.event.EventBus
import platform.http.responsehandler.JsonResponseHandler

class BlogAuthResultHandler : JsonResponseHandler<AuthBlogResultModel>() {

    override fun success(data: AuthBlogResultModel) {
        onAuthSuccess(data)
    }

    fun onAuthSuccess(data: AuthBlogResultModel) {
        val gallery = AccountManager.instance().galleryInfo
        // The stored count is replaced with the response's value, not incremented.
        gallery.authCount = data.authPicCount
        AccountManager.instance().modifyPhotoGalleryInfo(gallery)
        EventBus.getDefault().post(BlogAuthSuccessEvent(gallery.authCount))
        MainRequests.refreshUserInfo(null)
    }

}
