/*
 * Shows a dialog that lists tags vertically and passes the one the user picks to onConfirm. The
 * choice is held by TopCircleDialogTagAdapter, which the confirm button asks for the selected tag;
 * cancel closes the dialog.
 */
package com.ss.android.evvidex.detail.circle

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.TagEntity
import com.ss.android.evvidex.common.util.OverlayCloseIconDialogFragment

import platform.android.util.ToastUtils

// The defaults give the no-argument constructor that the fragment manager uses to restore a shown
// dialog; the restored dialog lists no tags, so its confirm only asks for one.
class CircleTopTopicDialog(private val tagList: List<TagEntity> = emptyList(), val onConfirm: (TagEntity) -> Unit = {}) : OverlayCloseIconDialogFragment() {

    override fun addContentView(inflater: LayoutInflater, container: ViewGroup?) {
        // attachToRoot is true, so the layout is added to container here, and the view returned is
        // the root that the lookups below search.
        val view = inflater.inflate(R.layout.dialog_top_topic_select, container, true)
        val recyclerView: RecyclerView = view.findViewById(R.id.dialog_top_topic_rv_list)
        recyclerView.isVerticalScrollBarEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this.activity)
        val listAdapter = TopCircleDialogTagAdapter(tagList)
        recyclerView.adapter = listAdapter
        val tagNameTV = view.findViewById<TextView>(R.id.dialog_top_topic_tv_hint)
        // Integer division runs first, so a 1080-pixel-wide screen gives 1080 / 3 * 2 = 720, and a
        // 1000-pixel one gives 333 * 2 = 666.
        tagNameTV.minWidth = resources.displayMetrics.widthPixels / 3 * 2
        view.findViewById<View>(R.id.dialog_top_topic_tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.dialog_top_topic_tv_confirm).setOnClickListener {
            // Null when no row has been tapped or the list is empty; the toast then asks for a
            // pick and the dialog stays open.
            val selectedTag = listAdapter.getSelectedTag()
            if (selectedTag == null) {
                ToastUtils.show(R.string.please_pick_tag_to_top)
            } else {
                onConfirm(selectedTag)
            }
        }
    }
}
