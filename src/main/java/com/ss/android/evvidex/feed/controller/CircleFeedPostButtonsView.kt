/*
 * Draws the like, comment, share, collect and more buttons of a post in a circle feed and passes
 * their taps on. setPostUpdateView fills counts and icons from a PostCard and sets no-double-click
 * listeners that read the five action fields at tap time, so the actions can be assigned before or
 * after binding. updateLike and updateCollect redraw a single button after a change, and counts of
 * zero or less show as empty text.
 */
package com.ss.android.evvidex.feed.controller

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.model.bean.PostCard
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.util.action.Action0

class CircleFeedPostButtonsView : LinearLayout {

    private val mBtnComment: TextView by bind(R.id.btn_comment)
    private val tvLike: TextView by bind(R.id.btn_favorite)
    private val mBtnShare: TextView by bind(R.id.btn_share)
    private val mBtnCollect: TextView by bind(R.id.btn_collect)
    private val mBtnMore: ImageView by bind(R.id.btn_more)

    var likeClickAction: Action0? = null
    var commentBtnClickAction: Action0? = null
    var shareClickAction: Action0? = null
    var collectClickAction: Action0? = null
    var moreClickAction: Action0? = null

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.circle_feed_list_post_item_buttons_view, this)
    }

    /**
     * Each listener reads its action when tapped, so a null action makes that tap do nothing.
     */
    fun setPostUpdateView(postCard: PostCard) {
        updateLike(postCard.is_favorite, postCard.favorites)
        tvLike.noDoubleClick {
            likeClickAction?.action()
        }

        updateComment(postCard.comments)
        mBtnComment.noDoubleClick {
            commentBtnClickAction?.action()
        }

        updateShare(postCard.shares)
        mBtnShare.noDoubleClick {
            shareClickAction?.action()
        }

        updateCollect(postCard.isCollected, postCard.collectNum)
        mBtnCollect.noDoubleClick {
            collectClickAction?.action()
        }

        mBtnMore.noDoubleClick {
            moreClickAction?.action()
        }
    }

    fun updateLike(favorite: Boolean, likeCount: Int) {
        tvLike.setText(formatCount(likeCount))
        // The filled favorite icon marks a liked post, the plain one an unliked post.
        if(favorite){
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_feed_favorite_ok, 0, 0, 0)
        }else{
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_feed_favorite, 0, 0, 0)
        }
    }

    fun updateComment(commentCount: Int) {
        mBtnComment.setText(formatCount(commentCount))
    }

    fun updateShare(shareCount: Int) {
        mBtnShare.setText(formatCount(shareCount))
    }

    fun updateCollect(collect: Boolean, collectCount: Int) {
        mBtnCollect.setText(formatCount(collectCount))
        if(collect){
            mBtnCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_feed_collect_ok, 0, 0, 0)
        }else{
            mBtnCollect.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_circle_feed_collect, 0, 0, 0)
        }
    }

    /**
     * Zero or negative counts show as empty text: 0 gives "" and 25 gives "25".
     */
    private fun formatCount(likeCount: Int): String {
        return if (likeCount <= 0) {
            ""
        } else likeCount.toString()
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Both shorter constructors end here, so the button layout is inflated once into this view
     * before any bound child is read.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }


}
