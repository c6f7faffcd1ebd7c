/*
 * The five share targets, and the mapping from the share buttons' type strings to them.
 */
package platform.social.share

/**
 * Where a share goes. The share buttons name them with the button types below.
 */
enum class SharePlatform {
    WechatFriend,
    WechatMoments,
    QQ,
    QZone,
    Weibo;

    companion object {
        const val SHARE_TYPE_WEIXIN = "weixinfriend"
        /**
         * The Moments button type is "weixin", while WeChat friends use "weixinfriend".
         */
        const val SHARE_TYPE_PYQ = "weixin"
        const val SHARE_TYPE_QQ = "qq"
        const val SHARE_TYPE_QZONE = "qzone"
        const val SHARE_TYPE_WEIBO = "weibo"

        @JvmStatic
        fun fromButtonType(type: String): SharePlatform = when (type) {
            SHARE_TYPE_WEIXIN -> WechatFriend
            SHARE_TYPE_PYQ -> WechatMoments
            SHARE_TYPE_QQ -> QQ
            SHARE_TYPE_QZONE -> QZone
            // Any other string, including the same name in another case, throws rather than
            // falling back to a default.
            SHARE_TYPE_WEIBO -> Weibo
            else -> throw IllegalArgumentException("unknown share type: $type")
        }
    }
}
