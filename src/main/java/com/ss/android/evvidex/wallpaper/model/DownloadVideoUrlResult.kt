package com.ss.android.evvidex.wallpaper.model

import com.ss.android.evvidex.common.entity.BaseEntity

/**
 * The play information of a live wallpaper's video, as the API returns it.
 */
class DownloadVideoUrlResult : BaseEntity()
