/*
 * Shows pose categories from mPoseModel in a RecyclerView, after two fixed rows: a close button at
 * position 0 and a clear button at position 1. getItemViewType picks the row kind from the
 * position, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills only the
 * category rows, shifting the position down by two to get the category index. Clicks go to the
 * three listener fields set by callers, and a null listener makes the click do nothing.
 */
package com.ss.android.evvidex.publish.camera.pose

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ss.android.evvidex.R

import platform.android.extension.setVisible
import platform.util.action.Action1
import platform.util.action.Action3

class PoseCategoryAdapter(private val mPoseModel: PoseModel): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives the tapped category, its adapter position (which counts the two leading rows) and
     * the title view.
     */
    var textClickListener: Action3<in PoseCategoryEntry, in Int, in View>? = null
    /**
     * Called with a new, empty PoseCategoryEntry, since the clear row has no category of its own.
     */
    var clearClickListener: Action1<in PoseCategoryEntry>? = null
    var closeClickListener: Action1<in PoseCategoryEntry>? = null

    /**
     * Close and clear listeners are attached once here because those rows carry no data. Text rows
     * get their listener at bind time because it needs the bound category.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == clearViewType) {
            var view = LayoutInflater.from(parent.context).inflate(R.layout.layout_camera_pose_category_clear, parent, false)
            var holder = PoseCategoryClearHolder(view)
            holder.contentView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    clearClickListener?.action(PoseCategoryEntry())
                }
            })
            return holder
        } else if (viewType == closeViewType) {
            var view = LayoutInflater.from(parent.context).inflate(R.layout.layout_camera_pose_category_close, parent, false)
            var holder = PoseCategoryCloseViewHolder(view)
            holder.closeTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    closeClickListener?.action(PoseCategoryEntry())
                }
            })
            return holder
        } else {
            var view = LayoutInflater.from(parent.context).inflate(R.layout.layout_camera_pose_category_text, parent, false)
            var holder = PoseCategoryTextHolder(view)
            return holder
        }
    }

    /**
     * With three categories this returns 5. With null or empty categories it returns 2, so the
     * close and clear rows always show.
     */
    override fun getItemCount(): Int {
        var count = 0
        if (!mPoseModel.categories.isNullOrEmpty()) {
            count += mPoseModel.categories!!.size
        }
        // the first two rows are the close and clear buttons
        return count + 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PoseCategoryTextHolder) {
            // Position 2 maps to category index 0, and position 4 maps to index 2.
            var categoryPosition = position - 2
            if (categoryPosition >= 0) {
                // An index past the end of categories leaves the row as it was last bound.
                if (mPoseModel.categories.isNullOrEmpty() || mPoseModel.categories!!.size <= categoryPosition) {
                } else {
                    val category = mPoseModel.categories!!.get(categoryPosition)
                    holder.titleView.text = category.name
                    // Both the underline and the typeface are set on each bind, so a recycled row
                    // does not keep a previous category's selected styling.
                    setVisible(holder.underlineView, category.selected)
                    holder.titleView.setTypeface(null, if (category.selected) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
                    holder.contentView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            textClickListener?.action(category, position, holder.titleView)
                        }
                    })
                }
            }
        }
    }

    /**
     * Must stay consistent with the minus-two offset in onBindViewHolder and the plus two in
     * getItemCount.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> closeViewType
            1 -> clearViewType
            else -> textViewType
        }
    }

    /**
     * These are only compared for equality in onCreateViewHolder, so the three values only need to
     * differ.
     */
    private val textViewType = 0
    private val clearViewType = 1
    private val closeViewType = 2

}
