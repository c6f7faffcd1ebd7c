/*
 * Syncs the account's gallery info with the authorised picture count from an authorisation
 * response. It then saves that info, posts a BlogAuthSuccessEvent carrying the count and requests
 * a user-info refresh.
 */
package com.ss.android.evvidex.publish.controller

import com.bytedance.bdtracker.MainRequests
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.tuku.auth.model.AuthBlogResultModel

import de.greenrobot.event.EventBus

import platform.http.responsehandler.JsonResponseHandler

internal class AuthBlogResponseHandler: JsonResponseHandler<AuthBlogResultModel>() {
    override fun success(data: AuthBlogResultModel) {
        val galleryInfo = AccountManager.instance().galleryInfo
        galleryInfo.authCount = data.authPicCount
        AccountManager.instance().modifyPhotoGalleryInfo(galleryInfo)
        // The event carries the count just stored, so subscribers see the same value the account
        // now holds.
        EventBus.getDefault().post(BlogAuthSuccessEvent(galleryInfo.authCount))
        MainRequests.refreshUserInfo(null)
    }
}
