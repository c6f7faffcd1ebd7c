/*
 * Shows a full-screen popup of events backed by the shared EventDataManager. It is seeded with the
 * manager's current tagItems and grows page by page when the adapter's load-more view asks.
 * Picking an event or tapping done posts a selection message to the handler and then dismisses,
 * and every dismissal posts a dismiss message, so those paths deliver two messages in that order.
 * The info action opens a web view dialog only when the context is a BaseActivity.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.kedian.wei.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.recycler.LoadMoreView
import com.ss.android.evvidex.publish.model.CreateBlogPopupEventListAdapter
import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle
import platform.util.action.Action1

class EventListPopup(context: Context, handler: Handler) : PopupWindow(context) {
    private val eventAdapter: CreateBlogPopupEventListAdapter
    private val eventManager: EventDataManager = EventDataManager.getOrCreate()
    private val listView: RecyclerView

    init {
        animationStyle = R.style.PopupAnimation
        width = LayoutParams.MATCH_PARENT
        height = LayoutParams.MATCH_PARENT
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isOutsideTouchable = false

        // Inflates with the application context, while the given context is still used for the
        // load-more view and the activity checks.
        contentView = LayoutInflater.from(context.applicationContext).inflate(R.layout.layout_create_blog_popup_event_list, null)
        listView = contentView.findViewByIdCompat(R.id.popup_event_list_rlv_list) as RecyclerView
        contentView.findViewByIdCompat(R.id.popup_event_list_v_gap)
                ?.setOnClickListener { dismiss() }
        contentView.findViewByIdCompat(R.id.popup_event_list_iv_close_icon)
                ?.setOnClickListener { dismiss() }
        // The done button and a selection in the adapter both post the same message and close the
        // popup.
        contentView.findViewByIdCompat(R.id.popup_event_list_tv_done)
                ?.setOnClickListener {
                    handler.sendMessage(Message.obtain(handler, 20003, 2, 0))
                    dismiss()
                }

        eventAdapter = CreateBlogPopupEventListAdapter()
        eventAdapter.setOnSelectedCallback {
            handler.sendMessage(Message.obtain(handler, 20003, 2, 0))
            dismiss()
        }
        eventAdapter.setEventInfoAction(object : Action1<EventItem> {
            override fun action(eventItem: EventItem) {
                // Hidden or untitled events open nothing.
                if (context is BaseActivity && eventItem.visible && !TextUtils.isEmpty(eventItem.title)) {
                    context.dialogFactory.showWebViewDialog(eventItem.title, false,
                            context.pageName, context.pageRefer, context.getString(R.string.event_introduction))
                }
            }
        })

        // tagItems must already be non-null when the popup is built, or the !! throws.
        eventAdapter.setItems(eventManager.tagItems!!)
        eventAdapter.addLoadMoreView(LoadMoreView(context))
        eventAdapter.loadMoreAction = object : Action1<String> {
            override fun action(obj: String) {
                // Without a PageLifecycle context, no further page is requested.
                val lifecycle = context as? PageLifecycle
                if (lifecycle != null) {
                    eventManager.loadNextEvents(lifecycle) {
                        // A null result leaves the list and the no-more flag unchanged. Otherwise
                        // the manager's full list is set again, and the footer switches to no-more
                        // once hasMore is false.
                        if (it != null) {
                            eventAdapter.setNoMoreData(!eventManager.hasMore())
                            eventAdapter.setItems(eventManager.tagItems!!)
                            eventAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        listView.adapter = eventAdapter
        eventAdapter.notifyDataSetChanged()

        // Runs on every dismissal, including those from the gap, the close icon, done and the
        // selection callback.
        setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                handler.sendMessage(Message.obtain(handler, 20004, 2, 0))
            }
        })
    }

}
