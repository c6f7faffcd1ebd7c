/*
 * Builds the QQ, Moments and Weibo share payloads for a user home page, with a title formatted
 * from userName and the avatar as image, or no image when avatar is empty. The follow count only
 * changes QQ's content line and adds a phrase to the Weibo title.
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
 * 功能：用户主页分享
 */
class UserHomeLinkModel(val userName: String,val desc: String,val avatar: String,val link: String,
                        var followCount: Int = 0): ILinkModel {

    override fun toQQ(): QQLink {
        // QQ and Moments leave the title's second slot empty; toWeibo fills it with follow text.
        val shareTitle = context.getString(R.string.share_user_page_mine_title,userName,"")

        val shareContent =
                if (followCount > 50) context.getString(R.string.share_user_page_mine_content_1, followCount.toString())
                else context.getString(R.string.share_user_page_mine_content_2)

        return QQLink(shareTitle, shareContent, if(avatar != "")  BaseImage.fromUrl(avatar) else null, link)
    }

    override fun toMoments(): MomentsLink {
        val shareTitle = context.getString(R.string.share_user_page_mine_title,userName,"")

        return MomentsLink(shareTitle, if(avatar != "") BaseImage.fromUrl(avatar) else null, link)
    }

    override fun toWeibo(): WeiboLink {
        // Above 50 followers, for example 51, the content_1 text plus a full-width comma goes into
        // the title; at 50 or below nothing is added.
        val followText =
                if (followCount > 50) context.getString(R.string.share_user_page_mine_content_1, followCount.toString()) + "，"
                else ""

        val shareTitle = context.getString(R.string.share_user_page_mine_title,userName,followText)

        return WeiboLink(shareTitle, if(avatar != "") BaseImage.fromUrl(avatar) else null, link)
    }

}
