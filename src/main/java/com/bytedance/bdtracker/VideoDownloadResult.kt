/*
 * Records a download entry, its file path, and whether it succeeded.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.share.model.DownloadVideoEntry

class VideoDownloadResult(val entry: DownloadVideoEntry, val filePath: String, val isSuccess: Boolean)
