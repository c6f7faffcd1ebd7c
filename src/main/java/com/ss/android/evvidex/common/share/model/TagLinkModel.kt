/*
 * Builds share payloads for a tag page. Each payload uses a title formatted with tagName, a line
 * formatted with participantCount, and the link. The icon URL becomes an image only when it is
 * non-empty. QQ keeps the title and the count line as separate fields, while Moments and Weibo
 * join them into one text.
 */
package com.ss.android.evvidex.common.share.model

import com.ss.android.evvidex.R
import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

class TagLinkModel(
        val tagId: String,
        val tagName: String,
        val participantCount: Int,
        val icon: String,
        val link: String
) : ILinkModel{

    override fun toQQ(): QQLink {
        return QQLink(
                context.getString(R.string.share_tag_title, tagName),
                context.getString(R.string.share_tag_content, participantCount),
                if (icon != "") BaseImage.fromUrl(icon) else null,
                link
        )
    }

    override fun toMoments(): MomentsLink {
        return MomentsLink(
                context.getString(R.string.share_tag_title, tagName) + "。${context.getString(R.string.share_tag_content, participantCount)}。",
                if (icon != "") BaseImage.fromUrl(icon) else null,
                link
        )
    }

    override fun toWeibo(): WeiboLink {
        return WeiboLink(
                context.getString(R.string.share_tag_title, tagName) + "。${context.getString(R.string.share_tag_content, participantCount)}。",
                if (icon != "") BaseImage.fromUrl(icon) else null,
                link
        )
    }
}
