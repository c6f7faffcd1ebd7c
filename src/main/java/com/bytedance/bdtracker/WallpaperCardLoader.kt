/*
 * Declares a wallpaper card loader taking a Bundle and count; onSuccess may receive a null list,
 * and onFailed itself may be null.
 */
package com.bytedance.bdtracker

import android.os.Bundle
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

interface WallpaperCardLoader {
    fun loadWallpaperCards(
        bundle: Bundle,
        count: Int,
        pageLifecycle: PageLifecycle?,
        onSuccess: Action1<MutableList<WallpaperCardModel>?>,
        onFailed: Action0?
    )
}
