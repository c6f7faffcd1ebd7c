/*
 * Adds like and collect handling on top of BaseFeedViewHolder, using optional button and footer
 * views that subclasses assign. When the user is logged out, a click tries to open the login
 * screen with a slide-up animation. When logged in, a click updates the bound post's counters and
 * views locally, then passes the post to a callback the caller supplies.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import com.bytedance.bdtracker.AppUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.feed.controller.FeedPostButtonsView
import com.ss.android.evvidex.feed.controller.FeedPostFooterView
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

abstract class BasePostFeedViewHolder(itemView: View) : BaseFeedViewHolder(itemView) {

    protected var mItemPostButtonsView: FeedPostButtonsView? = null
    protected var mItemPostFooterView: FeedPostFooterView? = null

    private fun setFavoriteBtnState(isFavorite: Boolean) {
        // Writes to the post bound to this holder, which may not be the same object as the
        // postCard passed to the click handlers.
        item?.postCard?.run {
            is_favorite = isFavorite
        }
        mItemPostButtonsView?.updateLikeIcon(isFavorite)
    }

    private fun updatePostFavorites(is_favorite: Boolean) {
        item?.postCard?.run {
            // The flag is the state after the click: true adds one favorite and false removes one.
            // The floor keeps the count from going negative, so unliking at 0 gives -1, which is
            // reset to 0.
            when {
                !is_favorite -> --favorites
                else -> ++favorites
            }

            if (favorites <= 0) {
                favorites = 0
            }

            this.is_favorite = is_favorite
            mItemPostFooterView?.bindLikeUsers(this)
        }
    }

    fun handleFavoriteClicked(postCard: PostCard, pageLifecycle: PageLifecycle, pageName: String, likeClickAction: Action2<PostCard, Boolean>?, isDoubleClick: Boolean? = false) {
        if (!AccountManager.instance().isLogin()) {
            // While the login screen opens, the icon shows the opposite of the post's current
            // flag.
            setFavoriteBtnState(!postCard.is_favorite)
            AppUtils.toBaseActivity(pageLifecycle)?.also {
                IntentUtils.startLoginStartActivity(it, pageName, pageName, postCard.post_id)
                it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
            return
        } else {
            // Here postCard.is_favorite is taken to hold the new state already, so both the icon
            // and the count follow it. A null isDoubleClick is passed on as false.
            setFavoriteBtnState(postCard.is_favorite)
            updatePostFavorites(postCard.is_favorite)
            likeClickAction?.action(postCard, isDoubleClick ?: false)
        }
    }

    fun handleCollectClicked(postCard: PostCard, pageLifecycle: PageLifecycle, pageName: String, collectClickAction: Action1<PostCard>?) {
        if (!AccountManager.instance().isLogin()) {
            AppUtils.toBaseActivity(pageLifecycle)?.also {
                IntentUtils.startLoginStartActivity(it, pageName, pageName, postCard.post_id)
                it.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_from_stop)
            }
            return
        } else {
            postCard.run {
                // Nothing is toggled here; updateCollect redraws from the post's current
                // isCollected and collectNum.
                updateCollect(isCollected, collectNum)
            }
            collectClickAction?.action(postCard)
        }
    }
}
