/*
 * Reads a list of row models and an extra object from the arguments, shows them in a RecyclerView
 * set as the content of an AlertDialog, and reports taps through the listener. An anonymous
 * adapter binds each model to a CustomListDialogHolder built with BaseViewHolder.makeView, and the
 * holder fills the text and the dot. construct turns plain strings into models a caller can store
 * under the "content" key.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.fragment.PageName
import java.io.Serializable

/**
 * A titled list of texts, each row with an optional red dot. The listener gets the tapped
 * position and the extra object the dialog was shown with ("extra" argument); the dialog closes
 * on a tap.
 */
@PageName("dialog_custom_list")
class CustomListDialogFragment<T> : BaseDialogFragment() {

    interface ListDialogListener<T> : BaseDialogListener {
        fun onCustomListDialogItemClicked(position: Int, model: T?)
    }

    /**
     * Serializable so that a list of these can be stored in the arguments Bundle; redDot starts
     * false and construct never sets it.
     */
    class CustomListDialogModel(var content: String, var id: Int) : Serializable {
        var redDot: Boolean = false
    }

    private var mListener: ListDialogListener<T>? = null

    @Suppress("UNCHECKED_CAST")
    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is ListDialogListener<*>) {
            // The cast is unchecked: at run time only the interface is checked, not T.
            mListener = listener as ListDialogListener<T>
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        // A missing or differently typed "content" value gives an empty list, which means a dialog
        // with no rows.
        val items = args.getSerializable("content") as? ArrayList<CustomListDialogModel> ?: arrayListOf()
        // Passed back unchanged on every tap, and null when absent.
        val extra = args.getSerializable("extra") as? T
        val list = RecyclerView(requireActivity())
        list.layoutManager = LinearLayoutManager(requireActivity())
        val adapter = object : BaseRecyclerAdapter<CustomListDialogModel>() {
            override fun onCreateActualViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<CustomListDialogModel> {
                return CustomListDialogHolder(BaseViewHolder.makeView(CustomListDialogHolder::class.java, parent))
            }

            override fun onBindActualViewHolder(holder: BaseViewHolder<CustomListDialogModel>, actualPosition: Int) {
                holder.item = items[actualPosition]
                // The listener is read when the row is tapped, not when it is bound, so a listener
                // set after binding still gets the tap.
                holder.itemView.setOnClickListener {
                    // Dismisses first, then reports position and extra; allowing state loss keeps
                    // the dismiss from throwing once the state was saved.
                    dismissAllowingStateLoss()
                    mListener?.onCustomListDialogItemClicked(actualPosition, extra)
                }
            }
        }
        adapter.items = items
        list.adapter = adapter
        val builder = AlertDialog.Builder(requireActivity()).setView(list)
        val title = args.getString("title")
        // A null or empty title leaves the dialog without a title.
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        return builder.create()
    }

    @LayoutResource(R.layout.dialog_list_item)
    class CustomListDialogHolder(itemView: View) : BaseViewHolder<CustomListDialogModel>(itemView) {
        private lateinit var mContent: TextView
        private lateinit var mRedDot: View

        override fun init() {
            // Both views must exist in the layout; the !! throws otherwise.
            mContent = itemView.findViewById(R.id.dialog_list_item_tv_content)!!
            mRedDot = itemView.findViewById(R.id.dialog_list_item_v_red_dot)!!
        }

        override fun updateWithItem(item: CustomListDialogModel) {
            mContent.text = item.content
            mRedDot.visibility = if (item.redDot) View.VISIBLE else View.GONE
        }
    }

    companion object {
        /** One model a text, with its position as id. */
        @JvmStatic
        fun construct(contents: List<String>): ArrayList<CustomListDialogModel> {
            val models = ArrayList<CustomListDialogModel>()
            // Ids follow position: construct(listOf("a", "b")) gives models ("a", 0) and ("b", 1).
            contents.forEachIndexed { index, content -> models.add(CustomListDialogModel(content, index)) }
            return models
        }
    }
}
