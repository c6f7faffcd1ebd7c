/*
 * Event holding a target id together with a list of wallpaper card models.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel

data class WallpaperDisplayTransferLargeDataEvent(val targetId: Long,val cardList:ArrayList<WallpaperCardModel>)
