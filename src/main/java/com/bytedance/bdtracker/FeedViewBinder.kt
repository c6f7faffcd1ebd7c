/*
 * Static helpers for feed list views. bindPayloads applies partial updates, named by string
 * payloads, to a feed view holder, so a changed like, comment, collect, follow, share or pin state
 * refreshes without a full rebind. recycleViews and recycleChildViews release images and hand
 * views back for reuse. The first puts them into a RecycleBin keyed by a layout tag; the second
 * goes through the adapter's own recycle hook.
 */
package com.bytedance.bdtracker

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.kedian.wei.R
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.feed.view.BaseFeedViewHolder
import com.ss.android.ui.tools.RecycleBin
import kotlin.jvm.JvmStatic
import platform.http.PageLifecycle

object FeedViewBinder {
    /**
     * Returns true once any payload is a String and the holder is a BaseFeedViewHolder, even when
     * the string matches no branch. False means no payload was handled here.
     */
    @JvmStatic
    public fun bindPayloads(holder: BaseViewHolder<FeedCard>, item: FeedCard, payloads: List<Any>): Boolean {
        var ret = false;
        payloads.forEach() {
            if (it is String && holder is BaseFeedViewHolder) {
                ret = true
                if (it == "like") {
                    // The like, comment, collect and follow branches prefer the post card and fall
                    // back to the video card only when postCard is null. If both are null, the
                    // payload still counts as handled.
                    val postCard = item.postCard;
                    if(postCard != null) {
                        holder.updateLike(postCard.is_favorite, postCard.getFavorites());
                    } else {
                        val videoCard = item.videoCard
                        if(videoCard != null) {
                            holder.updateLike(videoCard.liked, videoCard.favorites);
                        }
                    }
                } else if (it == "comment") {
                    val postCard = item.postCard;
                    if(postCard != null) {
                        holder.updateComment(postCard.getComments());
                    } else {
                        val videoCard = item.videoCard
                        if(videoCard != null) {
                            // An empty or non-numeric comments string counts as 0.
                            holder.updateComment(videoCard.getComments());
                        }
                    }
                } else if (it == "collect") {
                    val postCard = item.postCard;
                    if(postCard != null) {
                        holder.updateCollect(postCard.isCollected, postCard.collectNum);
                    } else {
                        val videoCard = item.videoCard
                        if(videoCard != null) {
                            holder.updateCollect(videoCard.isCollected, videoCard.collectNum);
                        }
                    }
                } else if (it == "follow") {
                    val postCard = item.postCard;
                    if(postCard != null) {
                        holder.updateFollow(postCard.isFollowing(), postCard.isFollower());
                    } else {
                        val videoCard = item.videoCard
                        if(videoCard != null) {
                            holder.updateFollow(videoCard.isFollowing, videoCard.isFollower);
                        }
                    }
                } else if (it == "share") {
                    // Share and circle-pin updates have no video card fallback, so they change
                    // nothing for an item with only a video card.
                    val postCard = item.postCard;
                    if(postCard != null) {
                        holder.updateShare(postCard.getShares());
                    }
                } else if (it == "change_circle_work_top") {
                    val postCard = item.postCard;
                    if(postCard != null) {
                        // The pin state is refreshed only when the holder shows it. The circle
                        // name passed in is null when no belongCircleTagListener is set.
                        if (holder.showCircleWorkTop()) {
                            holder.updateCircleWorkTop(postCard.isCircleWorkTop(holder.belongCircleTagListener?.getCircleName()));
                        }
                    }
                }
            }
        }
        return ret;
    };

    /**
     * Creates a new, empty RecycleBin of the requested element type.
     */
    @JvmStatic
    public fun <T> newBin(): RecycleBin<T> {
        return RecycleBin();
    };

    // 清理带缓存标记的子 View 中的图片，并放回回收池
    @JvmStatic
    public fun recycleViews(lifecycle: PageLifecycle?, containerView: ViewGroup, bin: RecycleBin<View>?): Unit {
        // Only direct children are checked. A ViewGroup child counts only when it has an Int tag
        // under cache_layout_res_id, and then only its immediate ImageView children are cleared,
        // not deeper ones.
        var i = 0
        val ns = containerView.childCount;
        while(i < ns){
            val child = containerView.getChildAt(i);
            if(child is ViewGroup){
                val tag_id = child.getTag(R.id.cache_layout_res_id);
                if(tag_id is Int) {
                    for (j in 0 until child.childCount) {
                        val grandChild = child.getChildAt(j)
                        if(grandChild is ImageView){
                            ImageLoaderUtils.clearView(lifecycle, grandChild.context, grandChild);
                        }
                    }
                    // The whole child goes into the bin under its tag id. With a null bin, the
                    // images are still cleared but the view is not stored.
                    bin?.put(tag_id, child );
                }
            }else if(child is ImageView){
                val tag_id = child.getTag(R.id.cache_layout_res_id);
                if(tag_id is Int) {
                    ImageLoaderUtils.clearView(lifecycle, child.context, child);
                    bin?.put(tag_id, child);
                }
            }
            i++
        }
    }

    /**
     * Calls the adapter's onViewRecycled for each currently attached child without detaching it.
     * It returns at once when no adapter is set.
     */
    @JvmStatic
    fun recycleChildViews(recyclerView: RecyclerView) {
        try {
            val adapter = recyclerView.adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return
            for (i in 0 until recyclerView.childCount) {
                val view = recyclerView.getChildAt(i)
                if (view != null) {
                    val holder = recyclerView.getChildViewHolder(view)
                    if (holder != null) {
                        adapter.onViewRecycled(holder)
                    }
                }
            }
        } catch (th: Throwable) {
            // Any Throwable from the adapter or the view lookup is logged and swallowed. It also
            // ends the loop, so the remaining children are not visited.
            LogcatUtils.logException(th)
        }
    }
}
