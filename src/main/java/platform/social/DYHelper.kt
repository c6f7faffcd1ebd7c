/*
 * Keeps one lazily created Douyin API instance and uses it to check installation, check share
 * support and send a local video share. shareLocalVideo wraps the path and hash tag in a
 * DYShareInfo. shareFromBridgeActivity turns that into a Share.Request whose results are routed to
 * DYBDEntryActivity. initDY sets the factory config with the client key.
 */
package platform.social

import android.app.Activity
import android.content.Context

import com.bytedance.sdk.account.bdopen.impl.BDOpenConfig
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi
import com.bytedance.sdk.open.aweme.base.DYMediaContent
import com.bytedance.sdk.open.aweme.base.DYVideoObject
import com.bytedance.sdk.open.aweme.impl.TikTokOpenApiFactory
import com.bytedance.sdk.open.aweme.share.Share

import java.io.Serializable

object DYHelper {
    private const val CONST_APP_TYPE_DY = 1

    /**
     * Created from the application context, so the cached instance does not keep an Activity
     * alive.
     */
    private var mDYApi: TiktokOpenApi? = null
    var lastShareActivity: String? = ""

    fun initDY() {
        // 需要申请AppKey
        TikTokOpenApiFactory.init(BDOpenConfig("YOUR_DOUYIN_CLIENT_KEY"))
    }

    /**
     * 判断抖音是否安装
     */
    fun isDYInstalled(context: Context?): Boolean {
        // Stays false when the context is null or no API instance can be created.
        var ret = false

        context?.run {
            getDYApi(context)?.run {
                ret = isAppInstalled(CONST_APP_TYPE_DY)
            }
        }

        return ret
    }

    /**
     * 判断抖音是否支持分享
     */
    fun isDYShareSupported(context: Context?): Boolean {
        var ret = false

        context?.run {
            getDYApi(context)?.run {
                ret = isAppSupportShare(CONST_APP_TYPE_DY)
            }
        }

        return ret
    }

    /**
     * Serializable so it can travel as an intent extra through DYShareBridgeActivity.
     */
    class DYShareInfo(
            // 本地视频文件路径
            val filepath: String,
            val hashTag: String?
    ) : Serializable

    /**
     * The hash tag defaults to "", which is treated like null and is not set on the request.
     */
    fun shareLocalVideo(activity: Activity?, filepath: String, hashTag: String? = "") {
        shareFromBridgeActivity(activity, DYShareInfo(filepath, hashTag))
    }

    fun shareFromBridgeActivity(context: Context?, shareInfo: DYShareInfo) {
        context?.run {
            // A null API makes the final share call a no-op, so nothing is sent and no error is
            // raised.
            val dyApi = getDYApi(context.applicationContext)

            val filePathes = arrayListOf<String>(shareInfo.filepath)
            val videoObj = DYVideoObject()
            videoObj.mVideoPaths = filePathes

            val mediaContent = DYMediaContent()
            mediaContent.mMediaObject = videoObj

            val req = Share.Request()
            req.mMediaContent = mediaContent
            // Only a non-empty tag is copied. For example, "" or null leave mHashTag at its
            // default.
            if (!shareInfo.hashTag.isNullOrEmpty()) {
                req.mHashTag = shareInfo.hashTag
            }
            // 目标应用：抖音
            req.mTargetApp = CONST_APP_TYPE_DY
            // 这里分享我的entryactivity 固定写法，保证获取的回执通知为自己编写的entry
            req.callerLocalEntry = "platform.social.DYBDEntryActivity"
            dyApi?.share(req)
        }
    }

    /**
     * Not synchronized. The first non-null context creates the instance, and later contexts are
     * ignored.
     */
    private fun getDYApi(context: Context?): TiktokOpenApi? {
        if (mDYApi == null) {
            context?.run {
                mDYApi = TikTokOpenApiFactory.create(applicationContext)
            }
        }

        return mDYApi
    }
}
