/*
 * Shows a caller-supplied list of share targets in a horizontal strip, with each cell sized so
 * four and a half fit across the width. The caller sets mPlatforms and shareAction. init, which
 * runs again on every window focus change, installs the layout manager and adapter only when
 * needed, gives them the list, the cell width and the click action, and then redraws. The adapter
 * passes the width to each holder when it creates it and the action on every bind. A holder calls
 * the action with its own item when its share_to view is clicked.
 */
package com.ss.android.evvidex.common.share

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import platform.util.action.Action1

class ShareOtherRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {

    private var mAdapter: ShareRecyclerAdapter = ShareRecyclerAdapter()
    /**
     * Last computed cell width in pixels, which is the available width divided by 4.5.
     */
    private var mItemWidth: Float = 0F

    public var shareAction: Action1<ShareDataInfo>? = null
        set(value) {
            field = value
            // Holders copy the action when they are bound, so the rebind below passes it to
            // holders that already exist.
            mAdapter.mItemClickAction = value
            mAdapter.notifyDataSetChanged()
        }

    /**
     * The setter only redraws. The adapter keeps the list object it was handed in init, so a new
     * list shows only after init runs again.
     */
    var mPlatforms: ArrayList<ShareDataInfo> = arrayListOf()
        set(value) {
            field = value
            mAdapter.notifyDataSetChanged()
        }

    /**
     * A width of 0 or less falls back to the screen width. For a width of 1080, each cell is 1080
     * / 4.5 = 240 px.
     */
    fun init(w: Int) {
        mAdapter.mItemClickAction = shareAction
        // The layout manager is replaced only when it is missing or not horizontal.
        if ((layoutManager as? LinearLayoutManager)?.orientation != LinearLayoutManager.HORIZONTAL) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        // The identity check stops the adapter from being set again on every focus change, because
        // setting it again would throw away the existing item views.
        if (adapter !== mAdapter) {
            adapter = mAdapter
        }
        mAdapter.items = mPlatforms
        val width = if (w <= 0) UIUtils.getScreenWidth(context) else w
        mItemWidth = width / 4.5F
        mAdapter.mItemWidth = mItemWidth.toInt()
        mAdapter.notifyDataSetChanged()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Runs on every focus gain and loss. It keeps the layout manager and adapter, so the
        // scroll position stays, and uses the measured width, which is 0 if the view has not been
        // laid out yet.
        init(width)
    }

    inner class ShareRecyclerAdapter : BaseRecyclerAdapter<ShareDataInfo>() {

        public var mItemWidth: Int = 0
        public var mItemClickAction: Action1<ShareDataInfo>? = null

        /**
         * The width is fixed when a holder is created. Rebinding never changes it, so only new
         * holders pick up a changed mItemWidth.
         */
        override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<ShareDataInfo> {
            return ShareRecyclerHolder.make(parent, mItemWidth).apply {
                mItemClickAction = this@ShareRecyclerAdapter.mItemClickAction
            }
        }

        override fun onBindActualViewHolder(holder: BaseViewHolder<ShareDataInfo>, actualPosition: Int) {
            (holder as? ShareRecyclerHolder)?.mItemClickAction = mItemClickAction
            holder.item = items[actualPosition]
            holder.position = actualPosition
        }
    }

    @LayoutResource(R.layout.share_dialog_item)
    class ShareRecyclerHolder(itemView: View) : BaseViewHolder<ShareDataInfo>(itemView) {
        private lateinit var mContent: View
        private lateinit var mImage: ImageView
        private lateinit var mText: TextView
        public var mItemClickAction: Action1<ShareDataInfo>? = null

        companion object {
            private var mItemWidth: Int = 0
            @JvmStatic
            fun make(parent: ViewGroup?, itemWidth: Int): ShareRecyclerHolder {
                val holder = BaseViewHolder.makeView(ShareRecyclerHolder::class.java, parent)
                mItemWidth = itemWidth
                // When the inflated view has no layout params, the width is not applied and the
                // layout's own width stays.
                holder.layoutParams?.width = itemWidth
                return ShareRecyclerHolder(holder)
            }
        }

        override fun init() {
            mContent = itemView.findViewById(R.id.share_to)!!
            mImage = itemView.findViewById(R.id.share_item_iv_image)!!
            mText = itemView.findViewById(R.id.share_item_tv_text)!!
        }

        override fun updateWithItem(item: ShareDataInfo) {
            mText.text = item.shareName
            mImage.setImageResource(item.shareIcon)
            // The listener is replaced on each bind so that it captures the item now bound. It
            // reads mItemClickAction when clicked, so a null action makes the click do nothing.
            mContent.setOnClickListener {
                mItemClickAction?.let {
                    it.action(item)
                }
            }
        }
    }
}
