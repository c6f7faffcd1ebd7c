/*
 * Builds the app's share payloads for QQ, Moments and Weibo from string resources, the app icon
 * and the download URL. QQLink carries the description separately, so its title is formatted with
 * an empty argument. The Moments and Weibo links take no description, so the description plus a
 * comma is put into the title format instead.
 */
package com.bytedance.bdtracker

import com.kedian.wei.R
import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

class ShareLinkModel: ILinkModel {

    override fun toQQ(): QQLink {
         // The empty string fills the title format's argument, so the QQ title has no description
         // in it.
         val title = getContext().getString(R.string.share_app_title, "")

        val description = getContext().getString(R.string.share_app_content)
        val image: BaseImage = BaseImage.fromLocalResId(R.mipmap.icon)
        val link = getContext().getString(R.string.app_download_url)
        return QQLink(title, description,image,link)
     }

    override fun toMoments(): MomentsLink {
        val description = getContext().getString(R.string.share_app_content)
        // The description and a full-width comma become the format argument, so the description
        // appears inside the title.
        val title = getContext().getString(R.string.share_app_title, description+"，")

        val image: BaseImage = BaseImage.fromLocalResId(R.mipmap.icon)
        val link = getContext().getString(R.string.app_download_url)

        return MomentsLink(title,image,link)
    }

    override fun toWeibo(): WeiboLink {
        val description = getContext().getString(R.string.share_app_content)
        val title = getContext().getString(R.string.share_app_title, description+"，")

        val image: BaseImage = BaseImage.fromLocalResId(R.mipmap.icon)
        val link = getContext().getString(R.string.app_download_url)

        return WeiboLink(title, image, link)
    }
}
