package com.ss.android.evvidex.common.share.model

import java.io.Serializable

/**
 * Where a video download was started from (entryPosition, e.g. "film", "video_share_dy"), handed
 * through the download service to the result events so that the right page reacts. position is
 * the item's place in its list; argString carries what that page needs back (e.g. a hashtag).
 */
class DownloadVideoEntry @JvmOverloads constructor(
    val entryPosition: String,
    val position: Int = 0,
    val argString: String? = null
) : Serializable
