// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. What a Douyin share carries.
package com.bytedance.sdk.open.aweme.base

class DYMediaContent {
    @JvmField
    var mMediaObject: DYVideoObject? = null
}
