/*
 * Holds a publish tip's link and read-only message, plus a shown flag that callers can set.
 */
package com.bytedance.bdtracker

class PublishTipInfo(private val link: String, msg: String, hasRedPacketEvent: Boolean) {

    private var shown: Boolean = false
    var message: String = msg
        private set
    private var redPacketEvent: Boolean = hasRedPacketEvent

    fun getLink(): String {
        return link
    }

    fun setShown(shown: Boolean) {
        this.shown = shown
    }
}
