/*
 * Shows a full-screen popup for picking circles, listing followed circles first and then
 * recommended ones, backed by the shared CircleDataManager, which holds the paging flags and the
 * selection. Construction inflates the view, wires the adapter, starts the first followed-circles
 * load and registers the dismiss message. Tapping a row either toggles multi-selection through the
 * manager or, when no listed circle is followed, picks exactly one circle, posts a message to the
 * handler and closes the popup. Callers can redraw the rows later with updateCheckedState or
 * refreshList.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kedian.wei.R
import com.ss.android.evvidex.common.applog.CirclesLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.publish.model.CreateBlogPopupCircleListAdapter
import platform.android.util.ToastUtils
import platform.http.PageLifecycle

class CircleListPopup(activity: BaseActivity, context: Context, handler: Handler) : PopupWindow(activity) {
    private val adapter: CreateBlogPopupCircleListAdapter
    private val circleListTag = "circle_list"
    private val circleRecycler: RecyclerView
    /**
     * Read for paging flags and circleItems, while selection toggles go through
     * CircleDataManager.obtain() directly.
     */
    private val circleManager = CircleDataManager.obtain()

    init {
        animationStyle = R.style.PopupAnimation
        width = LayoutParams.MATCH_PARENT
        height = LayoutParams.MATCH_PARENT
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isOutsideTouchable = false

        contentView = LayoutInflater.from(context).inflate(R.layout.layout_create_blog_popup_circles_list, null)
        circleRecycler = contentView.findViewById(R.id.popup_circle_list_rlv_list)

        contentView.findViewById<View>(R.id.popup_circle_list_v_gap)
                ?.setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.popup_circle_list_iv_close_icon)
                ?.setOnClickListener { dismiss() }

        // Starts with an empty list, and rows arrive only through setNewData in the load
        // callbacks. The cast throws ClassCastException if the activity is not a PageLifecycle.
        adapter = CreateBlogPopupCircleListAdapter(activity as PageLifecycle, activity.pageName, ArrayList())
        adapter.setEnableLoadMore(true)
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Followed circles are paged first. Recommended circles are paged only once the
                // followed list has no more and the first recommended page has loaded; when
                // neither holds, nothing is requested.
                if (circleManager.hasMoreFollowing) {
                    loadCircles(activity, true)
                } else {
                    if (circleManager.recommendLoaded && circleManager.hasMoreRecommend) {
                        loadMoreCircles(activity, true)
                    }
                }
            }
        }, circleRecycler)
        // The lambda's adapter parameter shadows the field, so the body reaches the typed adapter
        // through this@CircleListPopup.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view == null) return@setOnItemChildClickListener
            val item = this@CircleListPopup.adapter.getItem(position)
            // Only circle rows with a tag model react, and taps on any other row type are ignored.
            if (item?.tagModel == null || item.type != CircleItem.keyCircle) {
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.cb_circle_item_check, R.id.iv_circle_image, R.id.iv_circle_name -> {
                    // Multi-select mode applies as soon as any listed row is a followed circle.
                    val isHasFollowing = this@CircleListPopup.adapter.data.any { it.tagModel.isFollowing }
                    if (isHasFollowing) {
                        if (item.isSelected) {
                            item.isSelected = !item.isSelected
                            CircleDataManager.obtain().toggleItem(item)
                        } else {
                            // The limit check is skipped only when a non-followed circle is tapped
                            // while another non-followed circle is already selected. Example: with
                            // no non-followed selection and a full selection, tapping a
                            // recommended circle shows the toast and leaves it unselected.
                            val acWithAllFollowing = item.tagModel.isFollowing
                                    || this@CircleListPopup.adapter.data.none { !it.tagModel.isFollowing && it.isSelected }
                            if (acWithAllFollowing && CircleDataManager.obtain().isSelectionFull()) {
                                ToastUtils.showCenter("最多只能勾选10个哦～")
                                return@setOnItemChildClickListener
                            }
                            item.isSelected = !item.isSelected
                            CircleDataManager.obtain().toggleItem(item)
                        }
                    } else {
                        // Without followed circles only a single circle can be selected
                        circleManager.circleItems.forEach { ele -> ele.isSelected = ele.tagModel.tagId == item.tagModel.tagId }
                    }

                    // The position is chosen in the order private, followed, recommended, so a
                    // private followed circle is logged as private. isSelected is read after the
                    // toggle.
                    CirclesLogHelper.clickPublishCircles(when {
                        item.tagModel.isPrivateCircle ->
                            CirclesLogHelper.POSITION_DEFAULT_SYNC_CIRCLE
                        item.tagModel.isFollowing ->
                            CirclesLogHelper.POSITION_FOLLOW_CIRCLE
                        else ->
                            CirclesLogHelper.POSITION_RECOMMEND_CIRCLE
                    }, item.tagModel.tagId.toString(), item.isSelected)

                    // Redraws every row, since a toggle or a single pick can change several
                    // checkboxes.
                    adapter?.notifyDataSetChanged()
                    // In single-select mode the pick closes the popup: the handler first gets the
                    // selection message, then dismiss triggers the dismiss message.
                    if (!isHasFollowing) {
                        handler.sendMessage(Message.obtain(handler, 20003, 5, 0))
                        dismiss()
                    }
                }
                // Opens the circle's tag page, passing circleListTag, and leaves the popup open.
                R.id.iv_circle_more -> {
                    val intent = TagPageActivity.createIntent(circleListTag,
                            item.tagModel.tagId.toString(), item.tagModel.tagName)
                    intent.setClass(activity, TagPageActivity::class.java)
                    activity.startActivity(intent)
                }
            }
        }
        circleRecycler.adapter = adapter

        // The first followed page is requested right away, before the dismiss listener is set.
        loadCircles(activity, false)
        setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                handler.sendMessage(Message.obtain(handler, 20004, 5, 0))
            }
        })
    }

    /**
     * A null list marks load-more as failed, and an empty list keeps the current rows. A result
     * that is not at the end chains into the first recommended load.
     */
    private fun loadCircles(activity: BaseActivity, loadMore: Boolean) {
        circleManager.loadFollowingCircles(activity as PageLifecycle, loadMore) { items: ArrayList<CircleItem>?, isEnd: Boolean ->
            if (items == null) {
                adapter.loadMoreFail()
            } else {
                if (items.isNotEmpty()) {
                    // setNewData replaces the rows, so whatever the callback returns becomes the
                    // whole list.
                    adapter.setNewData(items)
                }
                adapter.loadMoreComplete()
                if (!isEnd) {
                    loadMoreCircles(activity, false)
                }
            }
        }
    }

    /**
     * Handles recommended circles the same way as loadCircles, except that a result that is not at
     * the end calls loadMoreEnd instead of chaining.
     */
    private fun loadMoreCircles(activity: BaseActivity, loadMore: Boolean) {
        circleManager.loadRecommendCircles(activity as PageLifecycle, loadMore) { items: ArrayList<CircleItem>?, isEnd: Boolean ->
            if (items == null) {
                adapter.loadMoreFail()
            } else {
                if (items.isNotEmpty()) {
                    adapter.setNewData(items)
                }
                adapter.loadMoreComplete()
                if (!isEnd) {
                    adapter.loadMoreEnd()
                }
            }
        }
    }

    /**
     * Only followed private circles are touched. With the selection full they are cleared;
     * otherwise each is selected when its tag model is not found in privateCircles.
     */
    fun updateCheckedState() {
        adapter.data.forEach { item ->
            if (item.tagModel.isPrivateCircle && item.tagModel.isFollowing) {
                if (CircleDataManager.obtain().isSelectionFull()) {
                    item.isSelected = false
                } else {
                    item.isSelected = CircleDataManager.obtain().privateCircles.indexOf(item.tagModel) < 0
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Redraws the rows from their current isSelected flags without reloading.
     */
    fun refreshList() {
        adapter.notifyDataSetChanged()
    }
}
