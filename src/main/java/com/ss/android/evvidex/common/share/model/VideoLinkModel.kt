/*
 * Builds the QQ, Moments and Weibo share payloads for a video from fixed fields, so every target
 * gets the same title formatted from title and userName and the same link. Only QQ adds a content
 * line, a fixed string with no arguments.
 */
package com.ss.android.evvidex.common.share.model

import com.ss.android.evvidex.R

import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

/**
 *
 * 功能：视频分享
 */

class VideoLinkModel(val title: String,val userName: String,val content: String,val firstImage: String,val link: String):ILinkModel{

    override fun toQQ(): QQLink {
        val shareTitle = context.getString(R.string.share_video_title, title, userName)
        val shareContent = context.getString(R.string.share_video_content)

        // An empty firstImage sends no image rather than an image built from an empty URL; the
        // same check repeats in the other two methods.
        return QQLink(shareTitle, shareContent, if (firstImage != "") BaseImage.fromUrl(firstImage) else null, link)
    }

    override fun toMoments(): MomentsLink {
        val shareTitle = context.getString(R.string.share_video_title, title, userName)

        return MomentsLink(shareTitle, if (firstImage != "") BaseImage.fromUrl(firstImage) else null, link)
    }

    override fun toWeibo(): WeiboLink {
        val shareTitle = context.getString(R.string.share_video_title, title, userName)

        return WeiboLink(shareTitle, if (firstImage != "") BaseImage.fromUrl(firstImage) else null, link)
    }
}
