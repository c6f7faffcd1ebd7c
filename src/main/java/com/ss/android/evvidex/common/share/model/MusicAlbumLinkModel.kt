package com.ss.android.evvidex.common.share.model

import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

/**
 * A photo movie (music album) shared as a link: its title over the content line that
 * ShareUtils makes (title, author, music). recommend marks an album the editors picked; such an
 * album is shared to moments under its content line, others under the title.
 */
class MusicAlbumLinkModel(val title: String, val content: String, val userName: String, val firstImage: String,
                          val link: String, val recommend: Boolean) : ILinkModel {

    private fun icon(): BaseImage? = if (firstImage != "") BaseImage.fromUrl(firstImage) else null

    override fun toQQ(): QQLink = QQLink(title, content, icon(), link)

    override fun toMoments(): MomentsLink = MomentsLink(if (recommend) content else title, icon(), link)

    override fun toWeibo(): WeiboLink = WeiboLink("$title $content", icon(), link)
}
