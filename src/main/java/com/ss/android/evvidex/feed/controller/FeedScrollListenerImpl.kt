/*
 * Records each scroll state change in a shared field. When the list settles to idle, it picks the
 * settled item's position and schedules a delayed check. That check reads the same field through
 * getScrollState, so a new scroll in the meantime cancels it. If the list is still idle, the
 * matching post card is flagged to show the user comment footer, and the visible view holder
 * updates its footer.
 */
package com.ss.android.evvidex.feed.controller

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.feed.view.FeedFilmPostViewHolder
import com.ss.android.evvidex.feed.view.FeedPicPostViewHolder
import com.ss.android.evvidex.feed.view.FeedTextPostViewHolder

class FeedScrollListenerImpl : RecyclerView.OnScrollListener() {
    /**
     * Starts as dragging, so getScrollState reports "not idle" until the first state change
     * arrives.
     */
    private var scrollState = RecyclerView.SCROLL_STATE_DRAGGING

    companion object {
        fun getScrollState(impl: FeedScrollListenerImpl): Int {
            return impl.scrollState
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollState = newState
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.layoutManager != null && recyclerView.layoutManager is LinearLayoutManager) {
            val layoutManager: LinearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
            var lastVisibleItemPosition: Int = layoutManager.findLastCompletelyVisibleItemPosition()
            // No completely visible item returns a negative position, for example when one post is
            // taller than the screen, so the first visible item is used instead.
            if (lastVisibleItemPosition < 0) {
                lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            }
            // The delayed block uses the position captured when the scroll settled, not one
            // recomputed after the delay.
            val finalLastVisibleItemPosition = lastVisibleItemPosition
            // If the list is still idle after 3 seconds, show the user comment footer of the settled post
            recyclerView.postDelayed({
                // Reading the shared field here means that dragging or flinging again during the
                // delay leaves a non-idle state, and the block does nothing.
                if (getScrollState(this) == RecyclerView.SCROLL_STATE_IDLE && recyclerView.adapter is BaseRecyclerWithLoadMoreAdapter<*>) {
                    val adapter: BaseRecyclerWithLoadMoreAdapter<*> = recyclerView.adapter as BaseRecyclerWithLoadMoreAdapter<*>
                    // Maps the adapter position to an index in items by removing header rows,
                    // clamping negatives to 0. For example, with 1 header, position 0 gives -1,
                    // which becomes 0, and position 3 gives 2.
                    var position: Int = finalLastVisibleItemPosition - adapter.headerViewCount
                    if (position <= 0) {
                        position = 0
                    }
                    // Both bounds are checked: the index must lie within items, and the raw
                    // adapter position within itemCount.
                    if (adapter.items.size > position
                            && adapter.itemCount > finalLastVisibleItemPosition
                    ) {
                        val obj: Any? = adapter.items[position]
                        if (obj is FeedCard) {
                            val postCard = obj.postCard
                            // The flag is stored on the card model itself, not only in the current
                            // view.
                            if (postCard != null && !postCard.showUserComment) {
                                postCard.showUserComment = true
                            }
                        }
                    }
                    // The holder lookup uses the raw adapter position, headers included, and runs
                    // even when the bounds check failed. A null or other holder type matches no
                    // branch.
                    val holder: RecyclerView.ViewHolder? = recyclerView.findViewHolderForAdapterPosition(finalLastVisibleItemPosition)
                    when (holder) {
                        is FeedPicPostViewHolder -> {
                            holder.updateFooterUserCommentView(true)
                        }
                        is FeedTextPostViewHolder -> {
                            holder.updateFooterUserCommentView(true)
                        }
                        is FeedFilmPostViewHolder -> {
                            holder.updateFooterUserCommentView(true)
                        }
                    }
                }
            }, 3000)
        }
    }
}
