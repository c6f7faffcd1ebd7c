/*
 * Builds the share payloads for a dynamic-sky post on QQ, Moments and Weibo. All three methods
 * take their text from string resources and pass the stored link through unchanged. Each one
 * attaches firstImage as a URL image only when that string is non-empty.
 */
package com.ss.android.evvidex.common.share.model

import com.ss.android.evvidex.R
import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

class DynamicSkyLinkModel(
        val title: String,
        val content: String,
        val firstImage: String,
        val link: String
) : ILinkModel{

    /**
     * QQ gets a resource title and the first content string as separate fields. An empty
     * firstImage gives a null image, so the payload has no picture.
     */
    override fun toQQ(): QQLink {
        return QQLink(
                context.getString(R.string.share_dynamic_sky_title),
                context.getString(R.string.share_dynamic_sky_content_1),
                if (firstImage != "") BaseImage.fromUrl(firstImage) else null,
                link
        )
    }

    /**
     * Moments and Weibo each take a single text field, and both use the second content string.
     */
    override fun toMoments(): MomentsLink {
        return MomentsLink(
                context.getString(R.string.share_dynamic_sky_content_2),
                if (firstImage != "") BaseImage.fromUrl(firstImage) else null,
                link
        )
    }

    override fun toWeibo(): WeiboLink {
        return WeiboLink(
                context.getString(R.string.share_dynamic_sky_content_2),
                if (firstImage != "") BaseImage.fromUrl(firstImage) else null,
                link
        )
    }
}
