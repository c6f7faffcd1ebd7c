/*
 * Deferred share of a local image file. When invoked, it reads the fragment's current post and
 * passes its post_id, author_id and shares, together with the photo path and button type, to
 * ShareUtils.shareLocalPhoto.
 */
package com.ss.android.evvidex.detail.controller

import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.share.ShareUtils

internal class ShareLocalPhotoAction(private val listener: ShareItemListener, private val photoPath: String, private val shareDataInfo: ShareDataInfo) : () -> Unit {

    override fun invoke() {
        ShareUtils.shareLocalPhoto(listener.fragment as PageRefer,
                BlogDetailPicFragment.getPost(listener.fragment).post_id,
                photoPath,
                BlogDetailPicFragment.getPost(listener.fragment).author_id,
                BlogDetailPicFragment.getPost(listener.fragment).shares,
                shareDataInfo.shareBtnType,"icon")
    }
}
