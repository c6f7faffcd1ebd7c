package com.ss.android.evvidex.common.applog.monitor.bean

/**
 * The post views counted since the last upload: amount views in all, counted per post.
 */
class PostReadCountModel {
    var amount: Int = 0
    val postCountList: ArrayList<PostCountModel> = ArrayList()

    class PostCountModel {
        var postId: String = ""
        var count: Int = 0
    }
}
