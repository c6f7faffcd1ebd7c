/*
 * Wraps a reference's title, content, image URL and link as share payloads, passing the text
 * through as given. The one fallback is on QQ, which uses the app_name string when the title is
 * empty. Every payload gets a null image when imageUrl is empty.
 */
package com.ss.android.evvidex.common.share.model

import com.ss.android.evvidex.R
import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

class ReferenceLinkModel (
        val title: String,
        val content: String,
        val imageUrl: String,
        val link: String
) : ILinkModel{

    override fun toQQ(): QQLink {
        return QQLink(
                if (this@ReferenceLinkModel.title != "") this@ReferenceLinkModel.title else context.getString(R.string.app_name),
                content,
                if (imageUrl != "") BaseImage.fromUrl(imageUrl) else null,
                link
        )
    }

    /**
     * Moments and Weibo carry only content, so the title is never shared on these two.
     */
    override fun toMoments(): MomentsLink {
        return MomentsLink(
                content,
                if (imageUrl != "") BaseImage.fromUrl(imageUrl) else null,
                link
        )
    }

    override fun toWeibo(): WeiboLink {
        return WeiboLink(
                content,
                if (imageUrl != "") BaseImage.fromUrl(imageUrl) else null,
                link
        )
    }
}
