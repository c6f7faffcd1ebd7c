/*
 * Shows a feed card with a horizontal row of wallpapers. Tapping an image opens the wallpaper
 * display screen with the items from the tapped one onward. Tapping "view more" logs the click and
 * posts an EmptyHolder on the default EventBus. The init block sets up the list, divider, adapter
 * and click handlers once. updateWithItem only swaps the adapter data, and onViewRecycled passes
 * the inner list to FeedViewBinder.
 */
package com.ss.android.evvidex.feed.view

import android.app.Activity
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bytedance.bdtracker.EmptyHolder
import com.bytedance.bdtracker.FeedViewBinder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.view.RecycleViewDivider
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.feed.model.RecommendWallpaperAdapter
import com.ss.android.evvidex.wallpaper.controller.WallpaperDisplayActivity
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListResult
import com.ss.android.evvidex.wallpaper.model.WallpaperCardModel

import de.greenrobot.event.EventBus

import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle

import rx.functions.Action1

@LayoutResource(R.layout.feed_list_item_recommend_wallpaper)
class FeedRecommendWallpaperHolder(
    val pageLifecycle: PageLifecycle,
    itemView: View,
    val pageName: String
) : BaseViewHolder<FeedCard>(itemView), OnViewRecycledListener {

    private val mRecyclerView: RecyclerView by bind(itemView, R.id.recycler_view)
    private val mViewMoreView: View by bind(itemView, R.id.linearlayout_view_more_recommend)
    /**
     * Tied to the page lifecycle and shared with the adapter for image loading.
     */
    private val glideRequest: GlideRequests = ImageLoaderUtils.genGlideRequests(pageLifecycle, itemView.context)
    private var mAdapter: RecommendWallpaperAdapter = RecommendWallpaperAdapter(pageLifecycle, glideRequest)

    init {
        mRecyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.addItemDecoration(
            RecycleViewDivider(
                mRecyclerView.context,
                LinearLayoutManager.HORIZONTAL,
                R.drawable.shape_divider_transparent_11dp
            )
        )
        // The event carries no data; the click is logged with an empty label before it is posted.
        mViewMoreView.noDoubleClick(Action1<Void> {
            ButtonClickLogHelper.clickMoreWallpaper(pageName, "")
            EventBus.getDefault().post(EmptyHolder())
        })
        mRecyclerView.adapter = mAdapter
        // Only taps on the wallpaper image child open the display; position is the adapter
        // position of the tapped item.
        mAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>?, view: View, position: Int ->
            if (view.id == R.id.wallpaper_image) {
                gotoWallpaperDisplayActivity(position)
            }
        }
    }

    override fun updateWithItem(item: FeedCard) {
        // Reads feedList through wallpaperListModel without a null check, unlike
        // gotoWallpaperDisplayActivity.
        mAdapter.setNewData(item.wallpaperListModel.feedList)
    }

    private fun gotoWallpaperDisplayActivity(pos: Int) {
        // Each guard returns without doing anything when the bound card, its wallpaper model or
        // its list is missing.
        var feedCard: FeedCard = item ?: return
        var wallpaperListModel: FeedWallpaperListResult = feedCard.wallpaperListModel ?: return
        val feedList: List<WallpaperCardModel> = wallpaperListModel.feedList ?: return
        // Gets the host activity from a support fragment, a framework fragment or an activity. A
        // fragment that is not attached gives null, and the method stops.
        val activity: Activity = when (pageLifecycle) {
            is Fragment -> pageLifecycle.activity
            is android.app.Fragment -> pageLifecycle.activity
            is Activity -> pageLifecycle
            else -> null
        } ?: return
        val list: ArrayList<WallpaperCardModel> = ArrayList<WallpaperCardModel>()
        // With pos -1 the list stays empty, but the screen is still opened.
        if (pos != -1) {
            // Keeps the tapped item and those after it, then drops any that are neither a post
            // with a postCard nor a video with a videoCard. Example: 5 items and pos 2 give items
            // 2, 3 and 4 before filtering.
            val count: List<WallpaperCardModel> = feedList.subList(pos, feedList.size).asSequence().filter {
                it.isPost && it.postCard != null || it.isVideo && it.videoCard != null
            }.toList()
            list.addAll(count)

        }
        // Opens at index 0, the first kept item, passing a fresh copy of the list.
        activity.startActivity(WallpaperDisplayActivity.IntentFactory.createIntent(activity, pageName, ArrayList(list), 0, null, null))
        var size = feedList.size
        // Logging happens after the screen is launched and only for a position inside the list.
        if (pos in 0 until size) {
            val model: WallpaperCardModel = feedList[pos]
            if (model.type == "video") {
                // Items of type "video" log as live wallpapers with the video id. A missing
                // author's siteId logs as the text "null" because toString is called on a nullable
                // value.
                LogFacade.clickWallpaper(pageName, model.videoCard?.vid, "livewallpaper", model.videoCard?.author?.siteId.toString())
            } else {
                LogFacade.clickWallpaper(pageName, model.postCard?.post_id, "wallpaper", model.postCard?.author_id)
            }
        }
    }

    /**
     * Left empty; setup happens in the init block.
     */
    override fun init() {
    }

    override fun onViewRecycled() {
        FeedViewBinder.recycleChildViews(mRecyclerView)
    }

    companion object {
        @JvmStatic
        fun create(lifecycle: PageLifecycle, pageName: String): FeedRecommendWallpaperHolder {
            // Always inflates a new view. The constructor takes the view before pageName, the
            // reverse of this method's order.
            val view: View = BaseViewHolder.makeView(FeedRecommendWallpaperHolder::class.java)
            return FeedRecommendWallpaperHolder(lifecycle, view, pageName)
        }
    }
}
