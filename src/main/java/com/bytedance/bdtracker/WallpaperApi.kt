/*
 * Builds wallpaper requests: each method fills a query map or formats a Urls template, issues a
 * GET through HttpAgent and leaves parsing to the caller's handler. buildDownloadUrl only returns
 * a formatted string and sends nothing. fetchWallpaperList is the only method that returns the
 * Call, so it is the only request a caller can cancel.
 */
package com.bytedance.bdtracker

import androidx.collection.ArrayMap
import com.ss.android.evvidex.common.app.SpipeData
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.net.Pager
import com.ss.android.evvidex.wallpaper.model.DownloadVideoUrlResult
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListResult
import com.ss.android.evvidex.wallpaper.model.WallpaperLimitModel
import com.ss.android.evvidex.wallpaper.model.WallpaperTagsResult
import okhttp3.Call
import okhttp3.HttpUrl
import platform.http.HttpAgent
import platform.http.responsehandler.FileResponseHandler
import platform.http.responsehandler.JsonResponseHandler

object WallpaperApi {
    @JvmStatic
    fun fetchWallpaperTags(handler: JsonResponseHandler<WallpaperTagsResult>) {
        val params = HashMap<String, String>();
        HttpAgent.get(Urls.PREFERENCES_WALLPAPER_TAGS, params, handler)
    }

    @JvmStatic
    fun fetchWallpaperList(pager: Pager, tagId: Int, handler: JsonResponseHandler<FeedWallpaperListResult>): Call? {
        val params = HashMap<String, String>()
        // The pager writes its paging keys first, and "tag" is set afterwards, so it overrides any
        // tag the pager added. first_refresh is added only for page 0 while the SpipeData flag is
        // set; the flag is never cleared here.
        pager.addToMap(params)
        if (SpipeData.home_wallpaper_first_open && pager.page == 0) {
            params["first_refresh"] = "1"
        }
        params["tag"] = tagId.toString()
        return HttpAgent.get(Urls.WALLPAPER_GET_WALLPAPER_LIST, params, handler)
    }

    @JvmStatic
    fun fetchWallpaperLimit(postId: String, imageId: String, handler: JsonResponseHandler<WallpaperLimitModel>) {
        // postId and imageId fill the template in that order, and null is passed in place of a
        // query map.
        HttpAgent.get(String.format(Urls.POSTS_IMAGES_WALLPAPER, postId, imageId), null, handler)
    }

    @JvmStatic
    fun buildDownloadUrl(postId: String, imageId: String, type: String): String {
        // "follow" and any unknown type map to 0
        var downloadType = 0
        // For example, ("p1", "i9", "original") formats the template with "p1", "i9" and 2, while
        // "reward" gives 1.
        when (type) {
            "original" -> downloadType = 2
            "reward" -> downloadType = 1
        }
        return String.format(Urls.PREFERENCES_WALLPAPER_DOWNLOAD, postId, imageId, downloadType)
    }

    fun fetchVideoPlayInfo(vid: String, handler: JsonResponseHandler<DownloadVideoUrlResult>) {
        val urlParams = ArrayMap<String, String>()
        val url = String.format(Urls.TC_USER_VIDEO_PLAYINFOS, vid)
        HttpAgent.get(url, urlParams, handler)
    }

    fun downloadFile(url: String?, handler: FileResponseHandler) {
        // A null or unparsable URL returns silently, so the handler receives no callback at all.
        if (url == null || HttpUrl.parse(url) == null) {
            return
        }
        HttpAgent.get(url, ArrayMap<String, String>(), handler)
    }

}
