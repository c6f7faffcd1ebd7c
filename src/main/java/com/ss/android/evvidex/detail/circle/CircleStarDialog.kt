/*
 * Shows a list of tags and lets the user pick one to star, passing the choice to a
 * TagSelectListener. newInstance stores the tag list and the preselected id as fragment arguments.
 * addContentView reads them back into a StarCircleDialogTagAdapter and wires cancel and confirm.
 * Confirm asks the adapter for its selection, then reports it and closes. Without a selection it
 * shows a toast and stays open. The listener comes from onReceiveDialogListener and is kept only
 * when it implements TagSelectListener.
 */
package com.ss.android.evvidex.detail.circle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.OverlayCloseIconDialogFragment

import kotlin.jvm.JvmStatic

import platform.android.util.ToastUtils

@PageName("dialog_circle_star")
class CircleStarDialog : OverlayCloseIconDialogFragment() {
    interface TagSelectListener: BaseDialogFragment.BaseDialogListener{
        fun onTagSelected(hotTag: TagModel)
    }

    /**
     * Other listener types are still passed to super but are not kept here. If listener stays
     * null, confirm just closes the dialog.
     */
    override fun onReceiveDialogListener(baseDialogListener: BaseDialogFragment.BaseDialogListener?) {
        super.onReceiveDialogListener(baseDialogListener)
        if (baseDialogListener is TagSelectListener) {
            listener = baseDialogListener
        }
    }

    private var listener: TagSelectListener? = null
    override fun addContentView(inflater: LayoutInflater, container: ViewGroup?) {
        // With attachToRoot true the returned view is the container whenever one is given, so the
        // lookups below search the whole container.
        val rootView = inflater.inflate(R.layout.dialog_top_topic_select, container, true)

        rootView.findViewById<TextView>(R.id.dialog_top_topic_tv_title)?.apply {
            setText(R.string.select_to_star_circle)
        }
        rootView.findViewById<TextView>(R.id.dialog_top_topic_tv_hint)?.apply {
            setText(R.string.cancel_star_please_go_circle_detail_page)
        }
        val listView = rootView.findViewById<RecyclerView>(R.id.dialog_top_topic_rv_list)
        listView.isVerticalScrollBarEnabled = false
        listView.layoutManager = LinearLayoutManager(activity)

        // A missing or non-list argument gives null tags; a missing id gives -1. Both go to the
        // adapter unchanged.
        val tags = arguments?.get("topic_list") as? List<TagModel>
        val selectedId = arguments?.getInt("to_star_id", -1) ?: -1
        val dialogAdapter = StarCircleDialogTagAdapter(tags, selectedId)
        listView.adapter = dialogAdapter

        // Integer division comes first: a width of 1080 gives 360*2 = 720, and 1000 gives 333*2 =
        // 666.
        rootView.findViewById<TextView>(R.id.dialog_top_topic_tv_hint).minWidth = resources.displayMetrics.widthPixels/3 * 2

        rootView.findViewById<View>(R.id.dialog_top_topic_tv_cancel).apply {
            setOnClickListener {
                dismissAllowingStateLoss()
            }
        }

        rootView.findViewById<View>(R.id.dialog_top_topic_tv_confirm).apply {
            setOnClickListener {
                // The selection is read from the adapter at tap time, so it reflects the user's
                // last pick.
                val selectedTag = dialogAdapter.getSelectedTag()

                if (selectedTag == null){
                    ToastUtils.show(R.string.please_pick_topic_to_star)
                }else{
                    listener?.onTagSelected(selectedTag)
                    dismissAllowingStateLoss()
                }
            }
        }
    }



    companion object {

        /**
         * The list and id go into arguments so a recreated dialog reads them back the same way;
         * the list is stored with putSerializable.
         */
        @JvmStatic
        fun newInstance(topics: ArrayList<TagModel>, starId :Int): CircleStarDialog {
            val args = Bundle()
            args.putSerializable("topic_list", topics)
            args.putInt("to_star_id", starId)
            val fragment = CircleStarDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
