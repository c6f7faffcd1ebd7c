package com.ss.android.evvidex.common.applog.monitor.bean

/**
 * One impression record: a post seen in a list at a position, for how long in all and at most
 * at once, and what else was shown with it.
 */
class ImpressionBodyBean {
    var rqt_id: String = ""
    var post_id: String = ""
    var position: String = ""
    var referer: String = ""
    var duration: Long = 0
    var max_duration: Long = 0
    var extra: ExtraBean? = null
}
