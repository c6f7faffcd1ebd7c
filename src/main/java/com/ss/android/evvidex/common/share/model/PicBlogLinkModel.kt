/*
 * Builds share payloads for an image post and its author. Each method falls back from an empty
 * title to content, and if both are empty it formats the title string with "" instead of "-title".
 * followCount and isRecommend are mutable and are read on every call, so they must be set before
 * toQQ or toMoments is called. Weibo ignores both of them.
 */
package com.ss.android.evvidex.common.share.model

import com.ss.android.evvidex.R
import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

class PicBlogLinkModel(
        val title: String,
        val content: String,
        val userName: String,
        val firstImage: String,
        val link: String,
        var followCount: Int = 0,
        var isRecommend: Boolean = true
) : ILinkModel {

    override fun toQQ(): QQLink {
        // The local title shadows the property. For example, title "" with content "Sunset" yields
        // the suffix "-Sunset".
        val title = if (title.isEmpty()) content else  title
        val shareTitle = context.getString(R.string.share_pic_blog_title, userName, if (title.isEmpty()) "" else "-$title")
        // The check is strictly greater than 50: a count of 51 shows the number, while 50 gets the
        // generic line.
        val shareContent = if (followCount > 50) {
            context.getString(R.string.share_pic_blog_content_1, followCount.toString())
        } else {
            context.getString(R.string.share_pic_blog_content_2)
        }
        return QQLink(
                shareTitle,
                shareContent,
                if (isRecommend) {
                    if (firstImage.isNotEmpty()) BaseImage.fromUrl(firstImage) else null
                } else {
                    BaseImage.fromLocalResId(R.drawable.icon_for_default_share)
                },
                link
        )
    }

    override fun toMoments(): MomentsLink {
        val title = if (title.isEmpty()) content else  title
        return MomentsLink(
                context.getString(R.string.share_pic_blog_title, userName, if (title.isEmpty()) "" else "-$title"),
                if (isRecommend) {
                    if (firstImage.isNotEmpty()) BaseImage.fromUrl(firstImage) else null
                } else {
                    BaseImage.fromLocalResId(R.drawable.icon_for_default_share)
                },
                link
        )
    }

    override fun toWeibo(): WeiboLink {
        val title = if (title.isEmpty()) content else  title
        // Unlike QQ and Moments, the image here depends only on firstImage.
        return WeiboLink(
                context.getString(R.string.share_pic_blog_title, userName, if (title.isEmpty()) "" else "-$title"),
                if (firstImage.isNotEmpty()) BaseImage.fromUrl(firstImage) else null,
                link
        )
    }
}
