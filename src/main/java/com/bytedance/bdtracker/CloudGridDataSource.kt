/*
 * Supplies timeline items for a cloud image grid. load stores the caller's callback and subscribes
 * to LorrirenManager's asset stream for one album. Results pass through internalCallback, which
 * turns them into dated TimelineItem lists. getItems reads the adapter's current data, not
 * anything load produced, so results reach the grid only through the caller. The companion holds
 * one shared instance, which each create replaces.
 */
package com.bytedance.bdtracker

import cn.lorriren.domain.core.entity.AssetEntry
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.lorriren.home.cloud.LorrirenImageGridAdapter
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.Date
import platform.http.PageLifecycle
import platform.http.result.IResult
import platform.http.result.SucceedResult

/**
 * 已和服务器同步的图库数据
 */
public class CloudGridDataSource(mAdapter: LorrirenImageGridAdapter) : BaseDataSource() {
    public val adapter: LorrirenImageGridAdapter

    private var callback: ((List<TimelineItem>, IResult) -> Unit)? = null

    init {
        adapter = mAdapter
    }

    // 失败或无数据时回调空列表，否则回调转换后的条目
    private val internalCallback: (List<AssetEntry>?, IResult) -> Unit =  {
        list, result ->
        callback?.invoke(if(result !is SucceedResult || list == null) arrayListOf() else convertEntriesFor(list), result)
    }

    override fun getItems(): List<TimelineItem> {
        return adapter.data
    }

    // 统计类型为 1 或 2 的条目数
    override fun getVisibleCount(): Int {
        return getItems().filter { it.type == 1 || it.type == 2 }.size
    }

    public fun load(lifecycle: PageLifecycle, disposeCallback: (Disposable) -> Unit, albumId: Long, callback: (List<TimelineItem>, IResult) -> Unit) {
        // internalCallback reads this field when results arrive, so a later load redirects the
        // results of earlier subscriptions to the newest callback.
        this.callback = callback
        LorrirenManager.observeAssetsByPeople(lifecycle, disposeCallback, albumId, internalCallback)
    }

    // 日期变化时先插入一条日期标题
    private fun convertEntriesFor(list: List<AssetEntry>): List<TimelineItem> {
        // Headers depend on input order. Labels A, A, B give header A, two tags, header B and one
        // tag. Labels A, B, A give three headers, because only the previous label is compared.
        var lastDate = ""
        var listOf = ArrayList<TimelineItem>()
        list.forEach {
            // Entries without an asset are skipped and leave lastDate unchanged.
            if(it.asset != null){
                val curDate = dateLabel(it)
                if(curDate != lastDate) {
                    listOf.add(TimelineItem.createHeader(curDate))
                    lastDate = curDate
                }

                listOf.add(TimelineItem.createTag(it.asset.localId, it.resourcePath, it.asset.creationTime, curDate))
            }
        }
        return listOf;
    }

    private fun dateLabel(entry: AssetEntry): String {
        return if (entry.asset != null){
            val time = entry.asset!!.creationTime;
            DateTimeUtils.formatLatestWeekFormat(Date((time)))
        }else{
            ""
        }
    }

    companion object {
        var instance: CloudGridDataSource? = null

        fun create(adapter: LorrirenImageGridAdapter) {
            instance = CloudGridDataSource(adapter)
        }
    }
}
