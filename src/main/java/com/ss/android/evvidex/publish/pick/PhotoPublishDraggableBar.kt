/*
 * Shows the picked photos as a horizontal strip that the user can reorder by dragging and trim
 * with a per-cell remove button, with a confirm button and a hint line below. bind must be called
 * first: it gives the adapter its lifecycle and its own copy of the list, and it stores the
 * callback that reports changes. Drags and remove taps edit the adapter's list in place and report
 * through that callback, with code 1 for a move and 0 for a removal. insertImages, removeImages
 * and replaceImages let the host change the list without any callback.
 */
package com.ss.android.evvidex.publish.pick

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.entity.MediaItem
import com.ss.android.evvidex.lorriren.home.GapItemDecoration
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import platform.util.action.Action0

class PhotoPublishDraggableBar : LinearLayout {
    private val mImageListView: RecyclerView by bind(this, R.id.publish_draggable_rlv_images)
    private val mConfirmView: TextView by bind(this, R.id.publish_draggable_tv_next)
    private val mHintView: TextView by bind(this, R.id.publish_draggable_tv_help_hint)

    private val mImageListAdapter by lazy {
        PublishDraggableAdapter()
    }

    /**
     * Set by bind. It receives a change code, the affected items (null for removals) and the
     * half-open position range start until end.
     */
    private var paramChangedListener: ((param: Int, data: List<MediaItem>?, startPosition: Int, endPosition: Int) -> Unit)? = null

    /**
     * Upper limit shown in the confirm text and the hint. Zero or below, including the default of
     * -1, keeps the limit hidden.
     */
    var imageMaxCount: Int = -1

    /**
     * Runs when the confirm view is tapped. While null, taps do nothing.
     */
    var confirmAction: Action0? = null

    constructor(context: Context) : super(context) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setupViews()
    }

    private fun setupViews() {
        // Attaches the inflated children to this bar, so this call must come before any of the
        // bound views is first used.
        LayoutInflater.from(context).inflate(R.layout.layout_photo_publish_draggable_bar, this, true)
        orientation = VERTICAL

        mImageListView.setAdapter(mImageListAdapter)
        mImageListView.layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        mImageListView.addItemDecoration(GapItemDecoration(7.0f, true))
        // DragCallback enables only dragging, so cells can't be swiped away.
        ItemTouchHelper(DragCallback()).attachToRecyclerView(mImageListView)

        mConfirmView.noDoubleClick {
            confirmAction?.action()
        }
        // Consume clicks on the bar so they don't reach the views below it
        setOnClickListener(NoOpClickListener)
    }

    companion object {
        private object NoOpClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        }
    }

    /**
     * Reorders the strip in place while the user drags, and enlarges the held cell for the length
     * of the drag.
     */
    private inner class DragCallback : ItemTouchHelper.Callback() {
        /**
         * Kept from the start of the drag because the idle callback arrives with a null holder, so
         * the cell to shrink back can't be taken from that call.
         */
        private var mScaledHolder: ViewHolder? = null

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.START or ItemTouchHelper.END or ItemTouchHelper.UP or ItemTouchHelper.DOWN
            )
        }

        override fun onSwiped(viewHolder: ViewHolder, direction: Int) {}

        /**
         * Moves the item in the backing list before notifying the adapter, so the data and the
         * on-screen order stay in step. Returning true lets ItemTouchHelper continue the drag from
         * the new slot.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
            return if (mImageListAdapter.data is MutableList<*>) {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                @Suppress("UNCHECKED_CAST")
                moveItem(fromPosition, toPosition, mImageListAdapter.data as MutableList<Any>)
                recyclerView.adapter?.notifyItemMoved(viewHolder.adapterPosition, target.adapterPosition)
                true
            } else {
                false
            }
        }

        override fun onSelectedChanged(viewHolder: ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // A drag start enlarges the cell by 10 percent. State 0 is idle, and the remembered
            // cell is returned to normal size then.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                viewHolder.itemView.scaleX = 1.1f
                viewHolder.itemView.scaleY = 1.1f
                mScaledHolder = viewHolder
            } else if (actionState == 0) {
                if (mScaledHolder?.itemView?.scaleX ?: 1f > 1f
                    || mScaledHolder?.itemView?.scaleY ?: 1f > 1f) {
                    mScaledHolder?.itemView?.scaleX = 1f
                    mScaledHolder?.itemView?.scaleY = 1f
                }
            }
        }

        /**
         * Shifts every item between the two positions by one slot and drops the moved item into
         * the gap, then reports the changed window. Example: moving 1 to 3 in [a,b,c,d] gives
         * [a,c,d,b], and moving 3 to 1 gives [a,d,b,c]. Both report items 1 until 4, with start 1
         * and end 4.
         */
        private fun moveItem(fromPosition: Int, toPosition: Int, list: MutableList<Any>?) {
            // Equal positions, positions out of range or an empty list change nothing and report
            // nothing.
            if (list != null && list.isNotEmpty() && fromPosition != toPosition
                    && fromPosition < list.size && toPosition < list.size) {
                if (fromPosition < toPosition) {
                    val temp = list.get(fromPosition)
                    var i = fromPosition
                    while (i < toPosition) {
                        list.set(i, list.get(i + 1))
                        ++i
                    }
                    list.set(toPosition, temp)
                    paramChangedListener?.invoke(1,
                            mImageListAdapter.data.subList(fromPosition, toPosition + 1),
                            fromPosition, toPosition + 1)
                } else {
                    val temp = list.get(fromPosition)
                    val range = toPosition + 1..fromPosition

                    for (i in range.reversed()) {
                        list.set(i, list.get(i - 1))
                    }
                    list.set(toPosition, temp)
                    paramChangedListener?.invoke(1,
                            mImageListAdapter.data.subList(toPosition, fromPosition + 1),
                            toPosition, fromPosition + 1)
                }
            }
        }
    }


    /**
     * Copies the given list into a new ArrayList, so later in-place edits leave the caller's list
     * untouched. A null list binds an empty strip.
     */
    fun bind(list: List<MediaItem>?,
             lifecycle: PageLifecycle?,
             onParamChanged: (param: Int, data: List<MediaItem>?, startPosition: Int, endPosition: Int) -> Unit) {
        mImageListAdapter.setLifecycle(lifecycle)
        mImageListAdapter.setNewData(if (list != null) ArrayList(list) else ArrayList<MediaItem>())
        mImageListAdapter.notifyDataSetChanged()
        paramChangedListener = onParamChanged
        // Remove taps arrive here through the child click that the adapter's convert registers.
        mImageListAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener
        { _, view, position ->
            if (view.id == R.id.publish_draggable_cell_rl_remove_container) {
                val data = mImageListAdapter.data
                if (position < data.size && position >= 0) {
                    data.removeAt(position)
                    // An emptied list is redrawn whole rather than animated as a single removal.
                    if (data.isEmpty()) {
                        mImageListAdapter.notifyDataSetChanged()
                    } else {
                        mImageListAdapter.notifyItemRemoved(position)
                    }
                    // Reports code 0 with no items and a one-slot range. For example, removing
                    // position 2 reports start 2 and end 3.
                    paramChangedListener!!.invoke(0, null,
                            position, position + 1)
                }
            }
        })
    }

    /**
     * Appends the slice startPosition until endPosition of newImages to the end of the strip and
     * scrolls to the first added cell. Example: with a strip of 4 items, 5 newImages, start 2 and
     * end 4, newImages[2] and [3] land at positions 4 and 5.
     */
    fun insertImages(newImages: List<MediaItem>?, startPosition: Int, endPosition: Int) {
        if (mImageListAdapter.data !is MutableList) {
            return
        }
        if (newImages != null && newImages.isNotEmpty()
                && startPosition >= 0 && newImages.size > startPosition && endPosition >= 1 && newImages.size >= endPosition) {
            @Suppress("UNCHECKED_CAST")
            val data = mImageListAdapter.data as MutableList<MediaItem>
            val oldSize = data.size
            data.addAll(newImages.subList(startPosition, endPosition))
            mImageListAdapter.notifyItemRangeInserted(oldSize, endPosition - startPosition)
            mImageListView.smoothScrollToPosition(oldSize)
        }
    }

    /**
     * Deletes the half-open range startPosition until endPosition without calling the change
     * callback. For example, start 1 and end 3 on five items removes the items at 1 and 2, which
     * leaves three.
     */
    fun removeImages(startPosition: Int, endPosition: Int) {
        if (mImageListAdapter.data !is MutableList) {
            return
        }
        if (mImageListAdapter.data.isNotEmpty()
                && startPosition >= 0 && mImageListAdapter.data.size > startPosition
                && endPosition >= 1 && mImageListAdapter.data.size >= endPosition) {
            @Suppress("UNCHECKED_CAST")
            val data = mImageListAdapter.data as MutableList<MediaItem>
            // Each removal shifts the following items down to startPosition
            for (i in startPosition until endPosition) {
                data.removeAt(startPosition)
            }
            if (data.isEmpty()) {
                mImageListAdapter.notifyDataSetChanged()
            } else {
                mImageListAdapter.notifyItemRangeRemoved(startPosition, endPosition - startPosition)
            }
        }
    }

    /**
     * Gives the list to the adapter as passed, without the copy that bind makes, and reports
     * nothing. A null list is ignored.
     */
    fun replaceImages(list: List<MediaItem>?) {
        if (mImageListAdapter.data is MutableList && list != null) {
            mImageListAdapter.setNewData(list)
        }
    }

    /**
     * Builds the confirm label from the base string plus a count suffix, and picks the hint.
     * Example: selectedCount 3, showMax true and imageMaxCount 9 give " (3/9)" and the max-count
     * hint. With showMax false they give " (3)" and the drag hint. A count of zero or below adds
     * no suffix.
     */
    fun setConfirmText(selectedCount: Int = -1, showMax: Boolean = false) {
        val textBuilder = StringBuilder(context.getString(R.string.tc_pick_is_ok))
        val needCount = selectedCount > 0
        val needMax = showMax && imageMaxCount > 0
        when {
            needCount && needMax -> {
                textBuilder.append(" ($selectedCount/${imageMaxCount})")
            }
            needCount -> {
                textBuilder.append(" ($selectedCount)")
            }
        }
        when {
            needCount && needMax -> {
                mHintView.text = context.getString(R.string.beat_select_photo_hint, imageMaxCount)
            }
            else -> {
                mHintView.setText(R.string.tc_drag_to_adjust_position)
            }
        }
        mConfirmView.text = textBuilder.toString()
    }
}
