// Stand-in for the ByteDance open SDKs (Douyin share, Toutiao account sign-in), which are not
// served. Local video files to share to Douyin.
package com.bytedance.sdk.open.aweme.base

class DYVideoObject {
    @JvmField
    var mVideoPaths: ArrayList<String>? = null
}
