/*
 * Builds a horizontal strip of share targets from its own flags and sizes the cells from how many
 * targets there are. Callers set showDouyin, isOnlySelf, showWeibo, showQzone, the dialog type and
 * mShareAction. init, which also runs on every window focus change, rebuilds the list from those
 * flags, installs the layout manager and adapter once, picks a cell width and a visibility, and
 * redraws. The adapter and holder work together as follows: the width is given when a holder is
 * created, the click action is copied on every bind, and the action is called with the bound item
 * when share_to is clicked.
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

class ShareRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {
    init {
        // Lets this view take part in saved instance state. Android saves a view's state only if
        // the view also has an id.
        isSaveEnabled = true
    }

    private var mAdapter: ShareRecyclerAdapter = ShareRecyclerAdapter()
    var mItemWidth: Float = 0F
    /**
     * init copies this action into the adapter as well, so setting it before or after init both
     * reach the holders.
     */
    public var mShareAction: Action1<ShareDataInfo>? = null
        set(value) {
            field = value
            mAdapter.mItemClickAction = value
            mAdapter.notifyDataSetChanged()
        }

    private var mPlatforms: ArrayList<ShareDataInfo> = arrayListOf()

    /**
     * These flags, isOnlySelf and the dialog type are read only in init, so a change to them shows
     * only after the next init or focus change.
     */
    public var showWeibo = true
    public var showQzone = true
    public var showDouyin = false
    var isOnlySelf = false

    private var mShareDialogType = ""

    /**
     * The only value checked is "dialog_share_common_sky_video", which cuts the list down to the
     * two WeChat entries.
     */
    fun setShareDialogType(shareDialogType: String) {
        mShareDialogType = shareDialogType
    }

    fun init(w: Int) {
        // The list is cleared first so that repeated init calls on focus changes do not add the
        // same entries twice.
        mPlatforms.clear()

        // Douyin comes first and does not depend on isOnlySelf.
        if (showDouyin) {
            mPlatforms.add(ShareDataInfo(resources.getString(R.string.tc_douyin), R.drawable.douyin_icon, "douyin"))
        }

        // When isOnlySelf is true, only Douyin is left, or nothing at all if showDouyin is false,
        // and an empty list hides the view below.
        if (!isOnlySelf) {
            mPlatforms.add(ShareDataInfo(resources.getString(R.string.wx_share_text), R.drawable.more_wechat, "weixinfriend"))
            mPlatforms.add(ShareDataInfo(resources.getString(R.string.pyq_share_text), R.drawable.more_moment, "weixin"))
            if (mShareDialogType != "dialog_share_common_sky_video"){
                if (showWeibo)
                    mPlatforms.add(ShareDataInfo(resources.getString(R.string.weibo_share_text), R.drawable.more_weibo, "weibo"))
                // QQ is added whenever this branch runs, no matter what the flags say.
                mPlatforms.add(ShareDataInfo(resources.getString(R.string.qq_share_text), R.drawable.more_qq, "qq"))
                if (showQzone) {
                    mPlatforms.add(ShareDataInfo(resources.getString(R.string.qzone_share_text), R.drawable.more_qzone, "qzone"))
                }
            }
        }



        mAdapter.mItemClickAction = mShareAction
        if ((layoutManager as? LinearLayoutManager)?.orientation != LinearLayoutManager.HORIZONTAL) {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        if (adapter !== mAdapter) {
            adapter = mAdapter
        }
        // The adapter holds this same list object, so the clear and add calls above change its
        // contents directly.
        mAdapter.items = mPlatforms
        // A width of 0 or less means the view has not been laid out yet, so the screen width is
        // used instead.
        val screenWidth = if (w > 0) w else UIUtils.getScreenWidth(context)
        val itemCount = mPlatforms.size
        // With a width of 1080: exactly 4 items give 270 px cells that fill the row, while 2, 3 or
        // 6 items give 240 px cells. With 0 items the width is 0 and the view is hidden.
        if (itemCount > 0 && itemCount != 4) {
            mItemWidth = screenWidth / 4.5F
            visibility = View.VISIBLE
        } else if (itemCount == 4) {
            mItemWidth = screenWidth / itemCount.toFloat()
            visibility = View.VISIBLE
        } else {
            mItemWidth = 0F
            visibility = View.GONE
        }

        // Truncation drops the fraction. For example, 1000 / 4.5 = 222.2 becomes 222 px.
        mAdapter.mItemWidth = mItemWidth.toInt()
        mAdapter.notifyDataSetChanged()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        init(width)
    }

    inner class ShareRecyclerAdapter : BaseRecyclerAdapter<ShareDataInfo>() {

        public var mItemWidth: Int = 0
        public var mItemClickAction: Action1<ShareDataInfo>? = null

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
                val holder = BaseViewHolder.makeView(ShareRecyclerHolder::class.java, parent).apply {
                    // When the inflated view has no layout params, the computed width is skipped.
                    layoutParams?.width = itemWidth
                }
                mItemWidth = itemWidth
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
            // The listener captures the item bound now and reads the action when clicked, so a
            // null action makes the click do nothing.
            mContent.setOnClickListener {
                mItemClickAction?.let {
                    it.action(item)
                }
            }
        }
    }
}
