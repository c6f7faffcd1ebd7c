/*
 * Lists the supported auth platforms, each paired with a platformName string.
 */
package platform.social.auth

enum class AuthPlatform(val platformName: String) {
    Weixin("微信"),
    QQ("QQ"),
    Weibo("微博"),
    BdOpen("头条");
}
