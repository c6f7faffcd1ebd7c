package platform.social.share.processor

import android.net.Uri
import platform.social.share.SharePlatform
import platform.social.share.model.BaseLink

/**
 * Tags the shared address with where it was shared to (utm_source=share, utm_medium=the
 * platform), so visits from shares can be told apart.
 */
object TargetUrlProcessor : LinkProcessor {
    override fun process(platform: SharePlatform, link: BaseLink) {
        if (link.link.isEmpty()) {
            return
        }
        val medium = when (platform) {
            SharePlatform.Weibo -> "weibo"
            SharePlatform.WechatFriend -> "wechat"
            SharePlatform.WechatMoments -> "moment"
            SharePlatform.QQ -> "qq"
            SharePlatform.QZone -> "qzone"
        }
        link.link = Uri.parse(link.link).buildUpon()
                .appendQueryParameter("utm_source", "share")
                .appendQueryParameter("utm_medium", medium)
                .build().toString()
    }
}
