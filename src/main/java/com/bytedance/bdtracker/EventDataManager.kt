/*
 * Keeps, in one shared instance, the open hot events offered for a post and the user's group list.
 * reloadEvents and loadNextEvents both go through loadEventPage, which runs filterEventResult
 * before returning a result. Only on success do they rebuild or extend tagItems and tagsById. Each
 * event becomes a visible parent item followed by hidden child items, one per category, all
 * numbered from the shared nextItemId counter. reloadEvents must succeed before loadNextEvents,
 * because appending dereferences tagItems and tagsById with !!.
 */
package com.bytedance.bdtracker

import android.text.TextUtils
import android.util.SparseArray
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.GroupModel
import com.ss.android.evvidex.find.model.EventModel
import com.ss.android.evvidex.find.model.EventResultModel
import com.ss.android.evvidex.publish.model.MyGroupModels
import platform.http.HttpAgent
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import java.util.Collections

class EventDataManager private constructor() {
    /**
     * Flat list in display order: the placeholder item first, then one parent item per event;
     * child items are only in tagsById.
     */
    var tagItems: MutableList<EventItem>? = null
    /**
     * Parents and children keyed by categoryId; the placeholder is not added here.
     */
    var tagsById: SparseArray<EventItem>? = null
    /**
     * Source of item ids; reloadEvents does not reset it, so ids keep growing across reloads until
     * reset().
     */
    private var nextItemId = 0
    private val pageSize = 30
    private var hasMore = true
    private var page = 1

    var groupList: List<GroupModel>? = null

    /**
     * When the user is not logged in, no request is made and the callback is never invoked. On
     * success, the fetched groups replace groupList before the callback runs.
     */
    fun loadMyGroups(lifecycle: PageLifecycle, callback: (models: MyGroupModels?) -> Unit) {
        if (AccountManager.isLogin()) {
            HttpAgent.get(Urls.CREATE_BLOG_GET_GROUPS, HashMap(), object: JsonResponseHandler<MyGroupModels>() {
                override fun success(data: MyGroupModels) {
                    groupList = data.groupList
                    callback(data)
                }

                override fun lifecycle() = lifecycle

                override fun failed(r: FailedResult) {
                    // On failure groupList keeps its earlier value and the callback gets null.
                    super.failed(r)
                    callback(null)
                }
            })
        }
    }

    /**
     * Requests one page of open hot events, pageSize per page; the result is filtered in place
     * before the callback sees it, and failure yields null.
     */
    private fun loadEventPage(lifecycle: PageLifecycle, page: Int, callback: (result: EventResultModel?) -> Unit) {
        val param = hashMapOf<String, String>(
                "count" to pageSize.toString(),
                "page" to page.toString(),
                "status" to "open",
                "type" to "hot",
                "from" to "post")
        HttpAgent.get(Urls.BLOG_EVENTS, param, object : JsonResponseHandler<EventResultModel>() {
            override fun lifecycle() = lifecycle

            override fun success(data: EventResultModel) {
                filterEventResult(data)
                callback(data)
            }

            override fun failed(r: FailedResult) {
                super.failed(r)
                callback(null)
            }
        })
    }

    fun reloadEvents(lifecycle: PageLifecycle, callback: (result: EventResultModel?) -> Unit) {
        this.page = 1
        loadEventPage(lifecycle, this.page) {
            it?.let {
                // The old lists are replaced only after a successful first page, so a failed
                // reload keeps the previous items while the callback still receives null.
                tagItems = Collections.synchronizedList(ArrayList())
                tagsById = SparseArray()
                val item = createNoEventItem()
                tagItems?.add(item)
                appendEventItems(it)
            }
            callback(it)
        }
    }

    fun loadNextEvents(lifecycle: PageLifecycle, callback: (result: EventResultModel?) -> Unit) {
        // The page counter advances only when the request succeeds, so a failed page is
        // requested again next time.
        val nextPage = page + 1
        loadEventPage(lifecycle, nextPage) {
            it?.let {
                page = nextPage
                appendEventItems(it)
            }
            callback(it)
        }
    }

    /**
     * Returns -1 when the groups were never loaded or were cleared, so callers can tell that apart
     * from zero selected.
     */
    fun countSelectedGroups() = groupList?.let { it.count { it.isCurrentSelected } } ?: -1

    /**
     * Placeholder for posting without an event; it takes the next id but is neither visible nor
     * indexed in tagsById.
     */
    private fun createNoEventItem(): EventItem {
        val item = EventItem()
        item.categoryId = nextItemId++
        item.finished = true
        item.empty = false
        item.visible = false
        item.sourceTag = "不参加活动"
        return item
    }

    private fun appendEventItems(model: EventResultModel) {
        val items = tagItems!!
        // Example: after a reload the placeholder holds id 0; an event with two categories gets
        // parent id 1 and children 2 and 3, selectedIds becomes [2, 3], each child's pageCount is
        // 1, and only child 3, the last, has hasMore true.
        model.eventList.forEach {
            val firstItem = EventItem()
            firstItem.categoryId = nextItemId++
            firstItem.keyword = it.tagId
            firstItem.sortOrder = it.tagName
            firstItem.sourceTag = it.title
            firstItem.title = it.appUrl
            firstItem.hasMore = false
            firstItem.visible = true
            firstItem.loading = false
            firstItem.finished = false
            for (i in 0 until it.category.size) {
                val item = EventItem()
                item.categoryId = nextItemId++
                item.sourceTag = it.category[i]
                item.hasMore = it.category.size - 1 == i
                item.visible = false
                item.loading = false
                item.pageCount = firstItem.categoryId
                tagsById!!.put(item.categoryId, item)
                firstItem.selectedIds.add(item.categoryId)
            }
            items.add(firstItem)
            tagsById!!.put(firstItem.categoryId, firstItem)
        }
    }

    fun filterEventResult(eventResultModel: EventResultModel) {
        // The more flag is stored before filtering, so a page whose events are all video
        // competitions still reports more pages.
        hasMore = eventResultModel.more

        val activities = ArrayList<EventModel>()
        for (model in eventResultModel.eventList) {
            if (!TextUtils.equals(model.eventType, "video_competition")) {
                //过滤视频比赛类活动
                activities.add(model)
            }
        }
        eventResultModel.eventList = ArrayList<EventModel>(activities)
    }

    fun hasMore() = hasMore

    fun reset() {
        tagItems = null
        groupList = null
        tagsById = null
        page = 1
        nextItemId = 0
    }

    companion object EventManagerCompanion {
        private var instance: EventDataManager? = null

        @JvmStatic
        fun getOrCreate(): EventDataManager {
            // Returns the existing instance, otherwise creates it inside a lock on the companion
            // after checking again.
            return instance ?: synchronized(this) {
                instance ?: EventDataManager().also { instance = it }
            }
        }
    }
}
