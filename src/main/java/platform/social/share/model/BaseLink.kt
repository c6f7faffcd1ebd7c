package platform.social.share.model

/**
 * A web page to share: its title, a line of text, a thumbnail and its address.
 */
open class BaseLink(
        val title: String,
        val content: String,
        val icon: BaseImage?,
        var link: String
)

/**
 * For QQ and WeChat friends, which show the text under the title.
 */
class QQLink(title: String, content: String, icon: BaseImage?, link: String) : BaseLink(title, content, icon, link)

/**
 * For WeChat Moments, which shows the title alone.
 */
class MomentsLink(title: String, icon: BaseImage?, link: String) : BaseLink(title, "", icon, link)

/**
 * For Weibo, whose post is the title followed by the address.
 */
class WeiboLink(title: String, icon: BaseImage?, link: String) : BaseLink(title, "", icon, link)
