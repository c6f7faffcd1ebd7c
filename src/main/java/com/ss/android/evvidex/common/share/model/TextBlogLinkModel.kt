/*
 * Builds the QQ, Moments and Weibo share payloads for an article from its properties, reading
 * string resources through context on each call. All three share a title formatted from title and
 * userName and pass link unchanged; only QQ adds a content line, and the image rule differs per
 * target.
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
 * 功能：文章分享
 */

class TextBlogLinkModel(val title: String,val content: String,val userName: String,val firstImage: String,val link: String, var followCount: Int = 0,var isRecommend: Boolean = true) :ILinkModel{

    override fun toQQ(): QQLink {

        val shareTitle = context.getString(R.string.share_text_blog_title,title,userName)
        // Only counts above 50 pick content_1, so 51 does and 50 does not; both formats get the
        // count as text.
        val shareContent =
                if(followCount > 50) context.getString(R.string.share_text_blog_content_1,followCount.toString())
                else context.getString(R.string.share_text_blog_content_2,followCount.toString())

        // With isRecommend false, the default icon replaces firstImage; with it true, an empty
        // firstImage gives no image.
        val shareImage = if(isRecommend){
            if(firstImage.isNotEmpty()) BaseImage.fromUrl(firstImage) else null
        }else{
            BaseImage.fromLocalResId(R.drawable.icon_for_default_share)
        }

        return QQLink(shareTitle, shareContent, shareImage, link)
    }

    override fun toMoments(): MomentsLink {
        val shareTitle = context.getString(R.string.share_text_blog_title,title,userName)

        val shareImage = if(isRecommend){
            if(firstImage.isNotEmpty()) BaseImage.fromUrl(firstImage) else null
        }else{
            BaseImage.fromLocalResId(R.drawable.icon_for_default_share)
        }

        return MomentsLink(shareTitle, shareImage, link)
    }

    override fun toWeibo(): WeiboLink {
        val shareTitle = context.getString(R.string.share_text_blog_title,title,userName)

        // Weibo ignores isRecommend and uses firstImage whenever it is non-empty.
        val shareImage =  if(firstImage.isNotEmpty()) BaseImage.fromUrl(firstImage) else null

        return WeiboLink(shareTitle, shareImage, link)
    }
}
