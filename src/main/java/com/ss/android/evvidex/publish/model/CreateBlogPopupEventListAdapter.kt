/*
 * Shows event groups and their child rows, holding all row data in a shared EventDataManager whose
 * tagItems list the adapter displays. Every holder gets the same actions. One action inserts or
 * removes a group's children just after the group. The others reset every selection flag (the
 * empty field) through findEventIndex, set the tapped item's flag, log the click, call the
 * selection callback and redraw.
 */
package com.ss.android.evvidex.publish.model

import android.view.ViewGroup
import com.bytedance.bdtracker.EventDataManager
import com.bytedance.bdtracker.EventItem
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.publish.view.CreateBlogEventItemHolder
import platform.util.action.Action1

class CreateBlogPopupEventListAdapter : BaseRecyclerWithLoadMoreAdapter<EventItem>() {
    /**
     * Holds tagItems, the ordered rows on screen, and tagsById, which child rows are looked up
     * from.
     */
    private val dataManager = EventDataManager.getOrCreate()
    private var eventInfoAction: Action1<EventItem>? = null

    private var onSelectedCallback: (() -> Unit)? = null

    fun setEventInfoAction(eventInfoAction: Action1<EventItem>?) {
        this.eventInfoAction = eventInfoAction
    }

    fun getOnSelectedCallback(): (() -> Unit)? {
        return onSelectedCallback
    }

    fun setOnSelectedCallback(onSelectedCallback: (() -> Unit)?) {
        this.onSelectedCallback = onSelectedCallback
    }

        /**
         * Toggles a group's children. Passing false to findEventIndex keeps the existing selection
         * flags.
         */
        private val openGroupAction = Action1<EventItem> {
            val index = findEventIndex(it, false)
            if (index >= 0) {
                if (!it!!.visible && null != dataManager.tagsById) {
                    dataManager.tagsById!![it!!.getPageCount()].empty = true
                }

                // While loading is true, the children sit right after the group, and removing at
                // index + 1 once per selected id drops them. selectedIds must not change between
                // the insert and the remove.
                if (it!!.loading) {
                    it.loading = false
                    for (i in 0 until it!!.selectedIds.size) {
                        dataManager.tagItems!!.removeAt(index + 1)
                    }
                    items = dataManager.tagItems!!
                    notifyDataSetChanged()
                } else {
                    it.loading = true
                    for (i in 0 until it!!.selectedIds.size) {
                        // Children are inserted in selectedIds order. For example, a group at
                        // index 2 with ids [7, 9] gets rows 3 and 4, and only the last row gets
                        // hasMore set to true.
                        dataManager.tagItems!!.add(index + i + 1, getEventById(it!!.selectedIds[i], i == it!!.selectedIds.size-1))
                    }
                    items = dataManager.tagItems!!
                    notifyDataSetChanged()
                }
            }
        }

        private val selectGroupAction =
            Action1<EventItem> {
                // The default findEventIndex call clears every flag first, so setting this item's
                // flag afterwards makes it the only selection.
                val index = findEventIndex(it)
                if (index >= 0) {
                    if (!it!!.visible && null != dataManager.tagsById) {
                        dataManager.tagsById!![it!!.getPageCount()].empty = true
                    }
                    //上报点击事件
                    LogFacade.clickRecommendPublishEvent(it?.getKeyword(), "choose_activity")
                    it!!.empty = true
                    onSelectedCallback?.invoke()
                    notifyDataSetChanged()
                }
            }

        private val selectChildAction =
            Action1<EventItem> {
                // Works like selectGroupAction, except that the click is logged only for a
                // non-visible item, using the keyword of the entry found through getPageCount.
                val index = findEventIndex(it)
                if (index >= 0) {
                    if (!it!!.visible && null != dataManager.tagsById) {
                        dataManager.tagsById!![it!!.getPageCount()].empty = true
                        //上报点击事件
                        LogFacade.clickRecommendPublishEvent(
                            dataManager.tagsById!![it!!.getPageCount()].getKeyword(),
                            "choose_activity"
                        )
                    }
                    it!!.empty = true
                    onSelectedCallback?.invoke()
                    notifyDataSetChanged()
                }
            }

        private val clearSelectAction =
            Action1<EventItem> {
                // Every flag is cleared through findEventIndex, a close is logged with an empty
                // keyword, and then this item's own flag is set.
                val index = findEventIndex(it)
                if (index >= 0) {
                    //上报点击事件
                    LogFacade.clickRecommendPublishEvent(
                        "",
                        "close_activity"
                    )
                    it!!.empty = true
                    onSelectedCallback?.invoke()
                    notifyDataSetChanged()
                }
            }

    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<EventItem> {
        // All holders share these same action objects. eventInfoAction is copied when a holder is
        // created, so setting it later does not reach holders that already exist.
        val holder = CreateBlogEventItemHolder.make()
        holder.openGroupAction = openGroupAction
        holder.selectGroupAction = selectGroupAction
        holder.selectChildAction = selectChildAction
        holder.eventInfoAction = eventInfoAction
        holder.clearSelectAction = clearSelectAction
        return holder
    }


    override fun onBindActualViewHolder(holder: BaseViewHolder<EventItem>, actualPosition: Int) {
        holder.item = items[actualPosition]
        holder.position = actualPosition
    }

    /**
     * Returns the position of the item's group in the tag list, or -1 if not found.
     * With [onlyIdle], the selection of every group and of its non-visible children is cleared first.
     */
    private fun findEventIndex(item: EventItem, onlyIdle: Boolean = true): Int {
        var index = -1
        if (null != dataManager.tagItems && dataManager.tagItems!!.isNotEmpty()) {
            val tags = dataManager.tagItems
            if (null != tags ) {
                for (i in 0 until tags.size) {
                    if (onlyIdle) {
                        tags[i].empty = false
                        if (null != dataManager.tagsById) {
                            for (id in tags[i].selectedIds) {
                                dataManager.tagsById!![id].takeIf { !it.visible }?.empty = false
                            }
                        }
                    }
                    // The loop never breaks, so every row is reset, and if several rows share a
                    // category id, the last one wins.
                    if (tags[i].categoryId == item.getCategoryId()) {
                        index = i
                    }
                }
            }
        }
        // -1 is also returned when tagItems is null or empty, and every action then does nothing.
        return index
    }

    private fun getEventById(id: Int, hasMore: Boolean): EventItem {
        dataManager.tagsById?.let {
            // The shared entry itself is returned, so hasMore changes on the object that tagsById
            // keeps. When tagsById is null, a new EventItem is returned instead.
            val res = it.get(id)
            res.hasMore = hasMore
            return res
        }
        return EventItem()
    }
}
