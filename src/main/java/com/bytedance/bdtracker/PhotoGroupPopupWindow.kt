/*
 * Builds a full-screen, focusable popup that shows the GroupModel entries held by the shared
 * EventDataManager cache in a RecyclerView and reports user actions to the caller through the
 * supplied Handler. The done button sends message 20003 and then dismisses. Every dismissal sends
 * 20004 through the dismiss listener, so a done tap sends both messages in that order.
 */
package com.bytedance.bdtracker

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kedian.wei.R
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.model.GroupModel
import com.ss.android.evvidex.publish.model.PhotoGroupListAdapter

import platform.android.extension.findViewByIdCompat
import platform.http.PageLifecycle

/**
 * 发表图片下拉选择pop
 */
class PhotoGroupPopupWindow(
    private val pageLifecycle: PageLifecycle,
    context: Context,
    handler: Handler
) : PopupWindow(context) {

    private val recyclerView: RecyclerView
    private val adapter: BaseRecyclerAdapter<GroupModel>
    /**
     * The cache's groupList is read only once, in init. Later calls rely on the adapter's own
     * items.
     */
    private val groupCache = EventDataManager.getOrCreate()

    init {
        animationStyle = R.style.PopupAnimation
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // A non-null background drawable lets the popup handle outside touches and the back key
        // for dismissal on older platform versions.
        setBackgroundDrawable(BitmapDrawable())
        isFocusable = true
        isOutsideTouchable = false
        val view = LayoutInflater.from(context.applicationContext).inflate(R.layout.layout_photo_group_list_body, null)

        contentView = view

        // The close icon and the gap view only dismiss, and that still fires the dismiss
        // listener's 20004 message. Both lookups are null-tolerant.
        val closeIcon: View? = contentView.findViewByIdCompat(R.id.my_photo_group_iv_close_icon)
        closeIcon?.setOnClickListener {
            dismiss()
        }
        val gapView: View? = contentView.findViewByIdCompat(R.id.my_photo_group_v_gap)
        gapView?.setOnClickListener {
            dismiss()
        }

        // The done tap posts 20003 with arg1 3 and arg2 0 before dismiss(), so the handler
        // receives it ahead of 20004.
        val doneView: View? = contentView.findViewByIdCompat(R.id.my_photo_group_iv_done)
        (doneView as TextView).setOnClickListener {
            handler.sendMessage(Message.obtain(handler, 20003, 3, 0))
            dismiss()
        }
        val listView: View? = contentView.findViewByIdCompat(R.id.my_photo_group_rlv_list)
        recyclerView = listView as RecyclerView
        adapter = PhotoGroupListAdapter(pageLifecycle)
        recyclerView.adapter = adapter

        // An empty list is used when the cache has no groups yet, so setItems never receives null.
        if (groupCache.groupList != null) {
            adapter.setItems(groupCache.groupList!!)
        } else {
            adapter.setItems(ArrayList())
        }
        adapter.notifyDataSetChanged()

        setOnDismissListener(PhotoGroupDismissListener(handler))
    }

    /**
     * Only redraws the items the adapter already holds. The caller must change that data before
     * calling this.
     */
    fun refreshData() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Fires on every dismissal path (close icon, gap view, done button or the back key), always
     * with arg1 3.
     */
    private class PhotoGroupDismissListener(private val handler: Handler) : PopupWindow.OnDismissListener {
        override fun onDismiss() {
            handler.sendMessage(Message.obtain(handler, 20004, 3, 0))
        }
    }
}
