/*
 * Integer codes for playback states; the values do not follow declaration order.
 */
package com.ss.android.evvidex.common.video.view

object VideoPlayStatus {
    val UNKNOW = -1
    val STALLED = 1
    val PREPARED = 0
    val PLAYING = 2
    val PAUSE = 3
    val RESUME = 4
    val STOP = 5
    val COMPLETION = 6
}
