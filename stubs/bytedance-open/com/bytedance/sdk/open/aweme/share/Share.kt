// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. A share to Douyin (type 3) and its answer (type 4). Kotlin, so that the app's Kotlin code
// finds the nested classes.
package com.bytedance.sdk.open.aweme.share

import android.os.Bundle
import com.bytedance.sdk.account.common.model.BaseReq
import com.bytedance.sdk.account.common.model.BaseResp
import com.bytedance.sdk.open.aweme.base.DYMediaContent

class Share {
    class Request : BaseReq() {
        @JvmField
        var mMediaContent: DYMediaContent? = null
        @JvmField
        var mHashTag: String? = null
        @JvmField
        var mTargetApp: Int = 0

        override val type = 3

        override fun toBundle(bundle: Bundle) {
            bundle.putStringArrayList("_aweme_open_sdk_params_video_paths", mMediaContent?.mMediaObject?.mVideoPaths)
            bundle.putString("_aweme_open_sdk_params_hashtag", mHashTag)
            bundle.putInt("_aweme_open_sdk_params_target_app", mTargetApp)
        }
    }

    class Response : BaseResp() {
        override val type = 4

        override fun fromBundle(bundle: Bundle) {
        }
    }
}
