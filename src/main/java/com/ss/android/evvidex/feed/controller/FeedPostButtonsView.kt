/*
 * Shows a row of five image buttons for a feed post (comment, like, share, collect, more) and
 * forwards each click to a nullable Action0 set by the owner. setPostUpdateView sets the like and
 * collect icons from the post's state and binds all five listeners. Later, updateLikeIcon and
 * updateCollectIcon can be called on their own to flip one icon after a toggle without rebinding.
 */
package com.ss.android.evvidex.feed.controller

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.ss.android.evvidex.R
import platform.android.extension.bind
import platform.http.PageLifecycle
import platform.util.action.Action0

class FeedPostButtonsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val btnCommentLazy = bind<ImageView>(R.id.btn_comment)
    private val mBtnComment  by btnCommentLazy

    private val btnFavoriteLazy = bind<ImageView>(R.id.btn_favorite)
    private val ivLike  by btnFavoriteLazy

    private val btnShareLazy = bind<ImageView>(R.id.btn_share)
    private val mBtnShare  by btnShareLazy

    private val btnCollectLazy = bind<ImageView>(R.id.btn_collect)
    private val mBtnCollect  by btnCollectLazy

    private val btnMoreLazy = bind<ImageView>(R.id.btn_more)
    private val mBtnMore by btnMoreLazy

    /**
     * These are read at click time through ?.action(), so they may be set after setPostUpdateView,
     * and a null action makes the click a no-op.
     */
    var likeClickAction: Action0? = null
    var commentBtnClickAction: Action0? = null
    var shareClickAction: Action0? = null
    var collectClickAction: Action0? = null
    var moreClickAction: Action0? = null

    private var pageLifecycle: PageLifecycle? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.feed_list_post_item_buttons_view, this)
    }

    fun setPageLifecycle(pageLifecycle: PageLifecycle) {
        this.pageLifecycle = pageLifecycle
    }

    /**
     * Setting a listener replaces the previous one, so calling this again for each bound post
     * leaves one listener per button.
     */
    fun setPostUpdateView(like: Boolean, collect: Boolean) {
        updateLikeIcon(like)
        ivLike.setOnClickListener {
            likeClickAction?.action()
        }

        mBtnComment.setOnClickListener {  commentBtnClickAction?.action() }
        mBtnShare.setOnClickListener { shareClickAction?.action() }

        updateCollectIcon(collect)
        mBtnCollect.setOnClickListener { collectClickAction?.action() }
        mBtnMore.setOnClickListener { moreClickAction?.action() }
    }

    /**
     * True shows the red like icon and false the black one, so callers pass the post's new like
     * state after a toggle.
     */
    fun updateLikeIcon(like: Boolean) {
        if (like) {
            ivLike.setImageResource(R.drawable.feed_like_red)
        } else {
            ivLike.setImageResource(R.drawable.feed_like_black)
        }
    }

    /**
     * True shows feed_collect and false its black variant.
     */
    fun updateCollectIcon(collect: Boolean) {
        if (collect) {
            mBtnCollect.setImageResource(R.drawable.feed_collect)
        } else {
            mBtnCollect.setImageResource(R.drawable.feed_collect_black)
        }
    }

    fun onIndexChanged(index: Int) {
    }

    fun onCountChanged(count: Int) {
    }

}
