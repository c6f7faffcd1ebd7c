/*
 * Loads cloud photo pages and tag albums through LorrirenManager and turns them into list items
 * for a grid adapter. Asset responses pass through parseAssetsResponse, which records the next
 * cursor, the total count, the has-more flag and the last asset, and then buildTimeline
 * interleaves date headers with photo items. A loadAssetPage call with more false clears the
 * cursor, and later calls continue from the cursor that the last parsed response stored.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import cn.lorriren.network.data.NAsset
import cn.lorriren.network.response.NAssetsResponse
import cn.lorriren.network.response.NTagsResponse
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.lorriren.home.cloud.LorrirenImageGridAdapter
import platform.http.PageLifecycle
import platform.http.result.IResult
import platform.http.result.SucceedResult

class CloudImageDataSource(val mAdapter: LorrirenImageGridAdapter) : BaseDataSource() {
    /**
     * Cursor for the next page. It becomes an empty string on a first-page load or when the
     * response has no pagination.next.
     */
    private var nextCursor: String? = null
    /**
     * Total asset count from the last parsed response, returned by getVisibleCount.
     */
    private var totalCount = 0

    /**
     * Last asset of the most recent non-empty page, used to tell whether the next page starts on a
     * new date.
     */
    private var lastAsset: NAsset? = null //记住上页最后一张图

    /**
     * Maps each tag to an AlbumItem in response order, copying its id, cover URL, name and count.
     */
    private fun buildAlbums(rsp: NTagsResponse): List<AlbumItem> {
        val dataList = mutableListOf<AlbumItem>()
        rsp.data.tags.forEach {
            val item = AlbumItem(it.id, it.cover_url, it.name, it.count)
            dataList.add(item)
        }
        return dataList
    }

    /**
     * Turns assets into photo items and inserts a header whenever the formatted date changes.
     * lastDate suppresses the leading header when the page continues the previous page's date.
     * With lastDate A and asset dates A, A, B, the result is photo, photo, header B, photo. An
     * empty list gives an empty timeline.
     */
    private fun buildTimeline(lastDate: String, assets: List<NAsset>): List<TimelineItem> {
        var timeline = mutableListOf<TimelineItem>()
        if (0 < assets.size) {
            var curDate = formatDate(assets[0])
            if (lastDate != curDate) {
                timeline.add(TimelineItem.createHeader(curDate))
            }
            timeline.add(
                TimelineItem.createPhoto(
                    assets[0].id,
                    assets[0].photo?.meta?.preview360Url,
                    assets[0].photo?.meta?.preview1080Url,
                    assets[0].photo?.meta?.originUrl,
                    curDate
                )
            )
            // Each later asset is compared with the current date, and each photo carries the
            // current date as its label.
            for (i in 1..assets.size - 1) {
                val asset = assets[i]
                val date = formatDate(assets[i])
                if (!TextUtils.equals(curDate, date)) {
                    timeline.add(TimelineItem.createHeader(date))
                    curDate = date
                }
                timeline.add(
                    TimelineItem.createPhoto(
                        asset.id,
                        asset.photo?.meta?.preview360Url,
                        asset.photo?.meta?.preview1080Url,
                        asset.photo?.meta?.originUrl,
                        curDate
                    )
                )
            }
        }
        return timeline
    }

    /**
     * The has_more flag is stored through setSelected, and loadAssetPage reads it back with
     * isSelected to decide whether another page may be fetched. When more is false, lastDate is
     * empty, so the page opens with a header unless its first date also formats to an empty
     * string.
     */
    private fun parseAssetsResponse(assetsResponse: NAssetsResponse, more: Boolean): List<TimelineItem> {
        nextCursor = assetsResponse.pagination?.next ?: ""
        setSelected(assetsResponse.pagination?.has_more == true)
        totalCount = assetsResponse.data.count
        var lastDate = if (more && lastAsset != null) formatDate(lastAsset!!) else ""
        val timeline = buildTimeline(lastDate, assetsResponse.data.assets)
        // Both callers check that assets is non-null before calling here. An empty page keeps the
        // previous lastAsset.
        if (assetsResponse.data.assets!!.isNotEmpty()) {
            lastAsset = assetsResponse.data.assets!![assetsResponse.data.assets!!.size - 1]
        }
        return timeline
    }

    /**
     * Keeps at most the first ten characters of creationTime, parses them with DateTimeUtils.DATE
     * and reformats them with MANDARIN_YYYYM_DATE. Any failure yields an empty string, which then
     * forms its own date group.
     */
    private fun formatDate(asset: NAsset): String {
        return try {
            var date = asset.creationTime
            if (date.length > 10) {
                date = asset.creationTime.substring(0, 10)
            }
            DateTimeUtils.MANDARIN_YYYYM_DATE.format(DateTimeUtils.DATE.parse(date))
        } catch (ignore: Throwable) {
            ""
        }
    }

    /**
     * When more is false, fetching starts again from the first cursor. When more is true, fetching
     * continues only while the last response reported has_more. Otherwise the callback gets an
     * empty list and a new SucceedResult, and no request is made.
     */
    fun loadAssetPage(
        lifecycle: PageLifecycle,
        sourceId: Long,
        more: Boolean,
        callback: ((List<TimelineItem>, IResult) -> Unit)?
    ) {
        if (!more) {
            nextCursor = ""
        }
        if (!more || isSelected()) {
            LorrirenManager.fetchAssets(
                lifecycle,
                sourceId,
                nextCursor
            )
            { data, result ->
                if (result is SucceedResult && data?.data?.assets != null) {
                    val timelineList: List<TimelineItem> = parseAssetsResponse(data, more)
                    callback?.let {
                        it(timelineList, result)
                    }
                } else {
                    // On failure or missing assets, the callback gets an empty list with the
                    // original result, and the cursor, count and lastAsset stay unchanged.
                    callback?.let {
                        it(ArrayList<TimelineItem>(), result)
                    }
                }

            }
        } else {
            callback?.let {
                it(ArrayList<TimelineItem>(), SucceedResult())
            }
        }
    }

    /**
     * Keeps only tags whose source is 0 or 2 and passes them to the callback as AlbumItems. On
     * failure the callback gets an empty list.
     */
    fun loadTags(lifecycle: PageLifecycle, callback: ((List<AlbumItem>, IResult) -> Unit)?) {

        LorrirenManager.fetchTags(lifecycle)
        { data, result ->
            if (result is SucceedResult && data?.data?.tags != null) {
                // The filtered list replaces the tags inside the response object itself before
                // buildAlbums reads it.
                data.data.tags = data.data.tags.filter { it.source == 0 || it.source == 2 }
                var albumList: List<AlbumItem> = buildAlbums(data)
                callback?.let {
                    it(albumList, result)
                }
            } else {
                callback?.let {
                    it(ArrayList<AlbumItem>(), result)
                }
            }
        }
    }

    companion object {
        /**
         * Process-wide holder. getInstance returns null until createInstance or setInstance stores
         * an instance.
         */
        private var sInstance: CloudImageDataSource? = null
        private val sSourceId: Long = 6001L

        /**
         * Replaces any existing instance with a new one that has fresh paging state.
         */
        fun createInstance(adapter: LorrirenImageGridAdapter) {
            sInstance = CloudImageDataSource(adapter)
        }

        fun getInstance(): CloudImageDataSource? {
            return sInstance
        }

        fun setInstance(instance: CloudImageDataSource?) {
            sInstance = instance
        }

        fun getSourceId(): Long {
            return sSourceId
        }

    }

    /**
     * Reports the server's total from the last parsed response, not the number of items loaded.
     */
    override fun getVisibleCount(): Int = totalCount

    override fun getItems(): MutableList<TimelineItem> {
        return mAdapter.data
    }

    /**
     * Fetches from the fixed sSourceId at the current cursor and appends the parsed page to the
     * adapter with a full refresh. Because more is passed as false, the page opens with a header
     * even if it continues the previous date. The callback receives the result on success and
     * failure alike.
     */
    override fun observe(lifecycle: PageLifecycle, callback: (IResult) -> Unit) {
        LorrirenManager.fetchAssets(lifecycle, sSourceId, nextCursor)
        { data, result ->
            if (result is SucceedResult && data?.data?.assets != null) {
                mAdapter.addData(parseAssetsResponse(data, false))
                mAdapter.notifyDataSetChanged()
            }
            callback(result)
        }
    }

}
