/*
 * Records a download entry, whether saving succeeded, and a reason string.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.share.model.DownloadVideoEntry

class VideoSaveOutcome(val entry: DownloadVideoEntry, val isSuccess: Boolean, val reason: String)
