/*
 * Holds the app identifiers, keys, scope and redirect address that the social helpers pass to each
 * platform SDK.
 */
package platform.social

object SocialConsts {
    // 微信
    val WX_APPID = "YOUR_WX_APPID"
    val WX_SECRET = "YOUR_WX_SECRET"

    // QQ
    val QQ_APPID = "YOUR_QQ_APPID"
    val QQ_APPKEY = "YOUR_QQ_APPKEY"
    /**
     * Passed as the permission scope to the Tencent login call.
     */
    val QQ_SCOPE = "get_user_info"

    // 微博
    val WB_APP_KEY = "YOUR_WB_APP_KEY"
    val WB_APP_SECRET = "YOUR_WB_APP_SECRET"
    val WB_REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback"

    // 抖音
    const val DOUYIN_KEY = "YOUR_DOUYIN_KEY"

    // Open SDK
    val APP_CLIENT_KEY_OPEN_SDK = "YOUR_APP_CLIENT_KEY_OPEN_SDK"
}
