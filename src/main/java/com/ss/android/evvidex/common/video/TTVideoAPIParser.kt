package com.ss.android.evvidex.common.video

import com.ss.android.evvidex.common.http.Urls

/**
 * Gives the player engine the address it fetches a video's play infos from.
 */
class TTVideoAPIParser {

    fun getURL(videoId: String?): String {
        return String.format(Urls.TC_USER_VIDEO_PLAYINFOS, videoId ?: "")
    }
}
