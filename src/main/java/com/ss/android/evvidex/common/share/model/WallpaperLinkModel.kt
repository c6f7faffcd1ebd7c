package com.ss.android.evvidex.common.share.model

import platform.social.share.model.BaseImage
import platform.social.share.model.ILinkModel
import platform.social.share.model.MomentsLink
import platform.social.share.model.QQLink
import platform.social.share.model.WeiboLink

/**
 * A wallpaper shared as a link to its post, with the wallpaper picture as the icon.
 */
class WallpaperLinkModel(val title: String?, val userName: String, val wallpaperUrl: String, val link: String?) : ILinkModel {

    private fun shareTitle(): String = if (title.isNullOrEmpty()) "壁纸 BY.$userName" else "$title BY.$userName"

    private fun icon(): BaseImage? = if (wallpaperUrl != "") BaseImage.fromUrl(wallpaperUrl) else null

    override fun toQQ(): QQLink = QQLink(shareTitle(), "来自 $userName 的壁纸", icon(), link ?: "")

    override fun toMoments(): MomentsLink = MomentsLink(shareTitle(), icon(), link ?: "")

    override fun toWeibo(): WeiboLink = WeiboLink(shareTitle(), icon(), link ?: "")
}
