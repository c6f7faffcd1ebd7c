/*
 * Lets the user pick video tags from three sources: a pool of category tags fetched from the
 * server, event tags and common tags passed in by the caller. At most two categories can be
 * selected at once. loadTags resets the event and common tags, shows them, and then fills the
 * category pool asynchronously. Tapping a tag in the pool moves it into the selection, and tapping
 * a selected tag moves it back. Every change goes through updateViews, which redraws both rows and
 * reports counts to onTagsChangedListener.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.bytedance.bdtracker.VideoApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.view.loading.LoadStateManager
import com.ss.android.evvidex.publish.CreateBlogTwoLineTagView
import com.ss.android.evvidex.publish.model.VideoCategoryResultModel
import platform.android.extension.bind
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.HttpToastUtils
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.NetworkFailedResult
import platform.util.action.Action1

class VideoTagView : RelativeLayout {

    private val mSelectTagTipTv: TextView by bind(R.id.tv_select_tag_tip)
    private val mSelectedTagShowView: CreateBlogTwoLineTagView by bind(R.id.blog_edit_ll_select_tags_container)
    private val mTagContainerView: BlogEditTagContainerView by bind(R.id.create_blog_ll_common_tag_container)
    /**
     * Categories still offered in the pool; taps move a tag between this list and
     * selectedCategories.
     */
    private val categoryTags = ArrayList<String>()
    private val selectedCategories = ArrayList<String>()
    private val selectedEvents = ArrayList<String>()
    /**
     * Holds at most one id, because loadTags clears it and then adds an id only when both the
     * event and its id are given.
     */
    private val selectedEventIds = ArrayList<String>()
    /**
     * Server order of the fetched categories, read only by categoryComparator to put a returned
     * tag back in its place.
     */
    private val allCategories = ArrayList<String>()
    private val commonTags = ArrayList<String>()

    var onTagsChangedListener: OnTagsChangedListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.widget_video_tag_view, this)
        mTagContainerView.setLabelText("")
        mTagContainerView.tagClickAction = Action1 { onTagClick(it) }
        // Tapping a selected tag deselects it: a common tag is dropped and a category goes back to
        // the pool in sorted order. Event tags are not matched here, so they stay selected.
        mSelectedTagShowView.cellClickAction = Action1 {
            val tag = it
            var updated = false
            if (commonTags.contains(tag)) {
                commonTags.remove(tag)
                updated = true
            }
            if (selectedCategories.contains(tag)) {
                selectedCategories.remove(tag)
                categoryTags.add(tag)
                categoryTags.sortWith(categoryComparator)
                updated = true
            }
            if (updated) {
                updateViews()
            }
        }
    }

    /**
     * Moves a tapped pool category to the front of the selection, so with [A] selected, tapping B
     * gives [B, A]; once two are selected, a tap only shows a toast.
     */
    private fun onTagClick(tag: String) {
        if (selectedCategories.size >= 2) {
            HttpToastUtils.show("不可再添加了哦")
            return
        }
        selectedCategories.add(0, tag)
        categoryTags.remove(tag)
        updateViews()
    }

    // Keeps categories in the order the server returned them, ties broken alphabetically
    private val categoryComparator = Comparator<String> { t1, t2 ->
        val index1 = allCategories.indexOf(t1)
        // A tag missing from allCategories gets index -1 and sorts before every known one; with
        // allCategories [A, B, C], comparing C to A gives 2 > 0 and returns 1.
        val index2 = allCategories.indexOf(t2)
        if (index1 > index2) 1
        else if (index1 == index2) t1.compareTo(t2)
        else -1
    }

    interface OnTagsChangedListener {
        fun onTagsChanged(categoryCount: Int, totalCount: Int)
    }

    private fun updateViews() {
        // One event, two common tags and one category give a total of 4; the tip shows only when
        // the total is 0.
        val totalCount = selectedCategories.size + selectedEvents.size + commonTags.size
        mSelectTagTipTv.setVisible(totalCount == 0)
        onTagsChangedListener?.onTagsChanged(selectedCategories.size, totalCount)

        // Shown order is events, then common tags, then categories; the events list is also passed
        // separately to the tag row.
        val allSelectedTags = ArrayList<String>(selectedEvents)
        allSelectedTags.addAll(commonTags)
        allSelectedTags.addAll(selectedCategories)
        mSelectedTagShowView.setTags(allSelectedTags, selectedEvents)

        mTagContainerView.setTags(categoryTags)
    }

    fun loadTags(
        pageLifecycle: PageLifecycle,
        targetEvent: String?,
        targetEventId: String?,
        defaultCommonTags: List<String>?,
        loadStateManager: LoadStateManager?) {

        // Selected categories and the pool are left untouched here; the pool is replaced only when
        // the fetch succeeds.
        allCategories.clear()
        selectedEvents.clear()
        selectedEventIds.clear()
        commonTags.clear()

        if (defaultCommonTags?.isNotEmpty() == true) {
            commonTags.addAll(defaultCommonTags)
        }

        targetEvent?.let {
            selectedEvents.add(it)
            targetEventId?.let {
                selectedEventIds.add(targetEventId)
            }
        }
        // Refreshes at once so the passed-in event and common tags show before the category
        // request returns.
        updateViews()

        loadStateManager?.showLoading()
        VideoApi.fetchCategories(
            object: JsonResponseHandler<VideoCategoryResultModel>() {
                override fun lifecycle(): PageLifecycle? = pageLifecycle

                // Replaces the pool with the server list and appends the same list to
                // allCategories for ordering.
                override fun success(data: VideoCategoryResultModel) {
                    loadStateManager?.loadingFinished()
                    categoryTags.clear()
                    categoryTags.addAll(data.category)
                    allCategories.addAll(data.category)
                    mTagContainerView.setTags(categoryTags)
                }

                // Marks the failure handled; only a failure that is not a NetworkFailedResult
                // switches the load state to error.
                override fun failed(r: FailedResult) {
                    super.failed(r)
                    r.setIsHandled(true)
                    if (r is NetworkFailedResult) {
                        // 网络异常
                    } else {
                        // 其他异常
                        loadStateManager?.showError()
                    }
                }

                override fun networkFailed(r: NetworkFailedResult) {
                    super.networkFailed(r)
                    loadStateManager?.showNoConnect()
                }
            }
        )
    }

    /**
     * These getters return new lists, so callers cannot change the view's state through them.
     */
    fun getCommonTagCopy() = ArrayList<String>(commonTags)
    fun getSelectedCategoriesCopy() = ArrayList<String>(selectedCategories)
    fun getSelectedCategoriesCount() = selectedCategories.size
    fun getSelectedEventCopy() = ArrayList<String>(selectedEvents)
    fun getSelectedEventIdCopy() = ArrayList<String>(selectedEventIds)

}
