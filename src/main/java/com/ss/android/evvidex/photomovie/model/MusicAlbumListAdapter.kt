/*
 * Renders a list of PostCard items as MusicAlbumViewHolder pages, and prepares shared resources in
 * the constructor so that creating holders costs less. The init block loads every plate drawable
 * into a SparseArray and queues three async inflations of the holder layout. Each created holder
 * receives those drawables, the shared view RecycleBin and one pre-inflated view if one is
 * available. Click callbacks set on the adapter are handed to each holder when it is created.
 * Binding the last item fires the load-more callback, and attaching a holder adjusts its three
 * ViewPagers.
 */
package com.ss.android.evvidex.photomovie.model

import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup

import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerAdapter
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.MusicModel
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.photomovie.controller.BaseMusicAlbumListFragment
import com.ss.android.evvidex.photomovie.view.MusicAlbumViewHolder
import com.ss.android.ui.tools.RecycleBin

import java.util.LinkedList

import platform.util.action.Action0
import platform.util.action.Action1

class MusicAlbumListAdapter(private val fragment: BaseMusicAlbumListFragment, private val pageName: String, private val type: String) : BaseRecyclerAdapter<PostCard>() {
    var itemClickAction: Action1<MusicAlbumViewHolder>? = null
    var userClickAction: Action1<MusicAlbumViewHolder>? = null
    var followClickAction: Action1<MusicAlbumViewHolder>? = null
    var likeClickAction: Action1<MusicAlbumViewHolder>? = null
    var commentClickAction: Action1<MusicAlbumViewHolder>? = null
    var shareClickAction: Action1<MusicAlbumViewHolder>? = null
    var tagClickAction: Action1<MusicAlbumViewHolder>? = null
    var musicClickAction: Action1<MusicAlbumViewHolder>? = null
    var loadMoreAction: Action0? = null
    var isLoadMoreDisabled = false
    var isLoadMoreRequested = false

    /**
     * Keyed by index in MusicModel's plate list, so key 0 holds the drawable for the first
     * resource id; every holder shares it.
     */
    private val plateDrawables = SparseArray<Drawable>()
    private val viewRecycler = RecycleBin<View>();
    /**
     * Filled by the async inflation callbacks and drained by poll() in onCreateActualViewHolder,
     * so at most three holders ever get a pre-inflated view.
     */
    private val preInflatedViews: LinkedList<View?> = LinkedList();

    init {
        // 先加载背景图
        val plateDrawableIdList = MusicModel.getPlateDrawableList()
        for (index in 0 until plateDrawableIdList.size()) {
            plateDrawables.append(
                index,
                EvviDexApplication.instance().getResources()
                    .getDrawable(plateDrawableIdList.get(index))
            );
        }

        // 再异步加载布局
        val inflater = AsyncLayoutInflater(fragment.activity ?: EvviDexApplication.instance())
        val layoutResId = BaseViewHolder.getLayoutResId(MusicAlbumViewHolder::class.java)
        val start = System.currentTimeMillis()
        var count: Int = -1
        // Makes three requests (0..2 inclusive) on an inflater bound to the fragment's activity,
        // or to the application when there is none; each finished view gets MATCH_PARENT params
        // before it is queued.
        for (index in 0..2) {
            inflater.inflate(
                layoutResId,
                null,
                object : AsyncLayoutInflater.OnInflateFinishedListener {
                    override fun onInflateFinished(
                        view: View,
                        resid: Int,
                        parent: ViewGroup?
                    ) {
                        view.setLayoutParams(
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        );
                        preInflatedViews.add(view)
                    }
                })
        }
    }

    /**
     * Delegates so that the same attach handling can also be triggered from outside;
     * handleHolderAttached calls super itself.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder<PostCard>) {
        handleHolderAttached(holder)
    }














    override fun onCreateActualViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder<PostCard>? {
        // poll() returns null once the queue is empty, either because inflation has not finished
        // yet or because all three views were already used.
        var holder: MusicAlbumViewHolder = MusicAlbumViewHolder.make(fragment, pageName, parent, plateDrawables, viewRecycler, type, preInflatedViews.poll())
        // Reads itemClickAction at click time, so assigning it later still reaches existing
        // holders; the actions copied below are captured at creation and only reach holders made
        // after they are set.
        holder.itemViewClickAction = object : Action1<MusicAlbumViewHolder> {
            override fun action(arg: MusicAlbumViewHolder) {
                itemClickAction?.action(arg)
            }
        }
        holder.userClickAction = userClickAction
        holder.followClickAction = followClickAction
        holder.likeClickAction = likeClickAction
        holder.commentClickAction = commentClickAction
        holder.shareClickAction = shareClickAction
        holder.tagClickAction = tagClickAction
        holder.musicClickAction = musicClickAction
        return holder
    }

    override fun onBindActualViewHolder(holder: BaseViewHolder<PostCard>, actualPosition: Int) {
        LogcatUtils.v("${MusicAlbumListAdapter::class.java.getSimpleName()} bindActualViewHolder actualPosition:${actualPosition} holder.position: ${holder.position}")
        holder.setItem(items[actualPosition])
        holder.position = actualPosition

        // With 10 items, binding position 9 calls loadMoreAction and sets isLoadMoreRequested
        // unless isLoadMoreDisabled is true; the flag is set even when no action is assigned.
        if (actualPosition == items.size - 1 && !isLoadMoreDisabled) {
            loadMoreAction?.action()
            isLoadMoreRequested = true
        }
    }

    override fun getActualItemCount(): Int {
        return items.size
    }

    public fun handleHolderAttached(holder: BaseViewHolder<PostCard>) {
        super.onViewAttachedToWindow(holder);
        LogcatUtils.v("${MusicAlbumListAdapter::class.java.getSimpleName()} onViewAttachedToWindow pos ${holder.position}")
        if (holder is MusicAlbumViewHolder) {
            // 先更新ViewPager
            try {
                // Sets ViewPager's private mFirstLayout field to false through reflection on each
                // of the three pagers that exist; any failure is only logged, and the reset step
                // below still runs.
                val clazz = ViewPager::class.java
                val filed = clazz.getDeclaredField("mFirstLayout")
                filed.setAccessible(true)
                holder.musicAlbumPlayerView.mBgViewPager?.let { filed.set(it, false) }
                holder.musicAlbumPlayerView.mCoverViewPager?.let { filed.set(it, false) }
                holder.musicAlbumPlayerView.mWaterMarkViewPager?.let { filed.set(it, false) }
            } catch (t: Throwable) {
                LogcatUtils.logException(t)
            }
            // A null pager yields null rather than 0, so any missing pager skips resetAdapters.
            try {
                // 三个ViewPager都停在第一页时刷新
                if (holder.musicAlbumPlayerView.mBgViewPager?.currentItem == 0
                    && holder.musicAlbumPlayerView.mCoverViewPager?.currentItem == 0
                    && holder.musicAlbumPlayerView.mWaterMarkViewPager?.currentItem == 0) {
                    holder.musicAlbumPlayerView.resetAdapters()
                }
            } catch (t: Throwable) {
                LogcatUtils.logException(t)
            }
        }
    }

    /**
     * Empties the RecycleBin that is shared with every holder this adapter created.
     */
    fun clearRecycledViews() {
        viewRecycler.clear()
    }
}
