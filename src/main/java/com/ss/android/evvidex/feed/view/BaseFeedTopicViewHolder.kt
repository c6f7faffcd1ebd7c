package com.ss.android.evvidex.feed.view

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.FeedViewBinder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.glide.GlideRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.FeedTagModel
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.detail.controller.TagPageActivity
import com.ss.android.evvidex.main.controller.MainActivity
import com.ss.android.evvidex.topic.controller.TopicPageActivity
import platform.android.extension.noDoubleClick
import platform.http.PageLifecycle
import rx.functions.Action1

/**
 * Horizontal strip of TagModel cards with a "view more" footer. Subclasses supply the adapter,
 * item decorations and any extra footer click areas.
 */
abstract class BaseFeedTopicViewHolder<V : BaseViewHolder, A : BaseQuickAdapter<TagModel, V>>(
    val pageLifecycle: PageLifecycle,
    val pageName: String,
    itemView: View,
    private val recyclerViewId: Int,
    private val rightViewMoreId: Int,
    val customEnterFrom: String,
    @LayoutRes private val footerViewLayoutResId: Int
) : com.ss.android.evvidex.common.base.recycler.BaseViewHolder<FeedCard>(itemView), OnViewRecycledListener {
    protected val mRecyclerView by bind<RecyclerView>(this, itemView, recyclerViewId)
    private val mViewMoreView by bind<View>(this, itemView, rightViewMoreId)

    /**
     * Declared before mAdapter because property initializers run in textual order and genAdapter
     * receives this value.
     */
    private val glideRequest = ImageLoaderUtils.genGlideRequests(pageLifecycle, itemView.context)
    /**
     * genAdapter runs during base construction, before any subclass properties are initialized, so
     * implementations must not read subclass state.
     */
    protected val mAdapter: A = genAdapter(pageLifecycle, glideRequest)
    abstract fun genAdapter(pageLifecycle: PageLifecycle, glideRequest: GlideRequests?): A
    var footerView: View

    abstract fun addItemDecoration()
    //底部区域，圈子列表底部的查看更多区域
    open fun setViewMoreAction(
        footerView: View,
        viewMoreAction: Action1<Void>,
        rightViewMoreAction: Action1<Void>,
        blankViewMoreAction: Action1<Void>
    ) {}

    init {
        // The 0/1/2 arguments tell whenGoToCircleList which view-more area was tapped: 0 top, 1
        // blank, 2 footer right.
        val viewMoreAction = Action1<Void> { gotoTopicTab(0) }
        val rightViewMoreAction = Action1<Void> { gotoTopicPageActivityFollowTab(2) }
        val blankViewMoreAction = Action1<Void> { gotoTopicPageActivity(1) }
        //上部区域，圈子列表
        mRecyclerView.layoutManager =
            LinearLayoutManager(
                itemView.context,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        // Also called from the base init, so subclass fields are not initialized yet here.
        addItemDecoration()
        mViewMoreView.noDoubleClick(viewMoreAction)
        mRecyclerView.adapter = mAdapter
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.container || view.id == R.id.ll_topic_item) {
                // getItem returns null for an out-of-range position, so a stale click is ignored.
                mAdapter.getItem(position)?.let {
                    val intent = TagPageActivity.createIntent(
                        customEnterFrom,
                        it.tagId.toString(),
                        it.tagName
                    )
                    AppUtils.toBaseActivity(pageLifecycle)?.startActivity(intent)

                    // The cast throws if an item is a plain TagModel, so the adapter must hold
                    // FeedTagModel items. This hook runs even when no activity was found.
                    whenGoToTagDetail(position, it as FeedTagModel)
                }
            }
        }

        // Passing the parent gives correct layout params; attachToRoot is false because
        // addFooterView attaches it.
        footerView = LayoutInflater.from(mRecyclerView.context).inflate(footerViewLayoutResId, mRecyclerView, false)
        // Index -1 appends the footer. A horizontal footer container matches the horizontal list.
        mAdapter.addFooterView(footerView, -1, LinearLayout.HORIZONTAL)
        footerView.run {
            // The whole footer defaults to the right-hand action. Overrides of setViewMoreAction
            // can bind child areas on top of it.
            noDoubleClick(rightViewMoreAction)
            setViewMoreAction(this, viewMoreAction, rightViewMoreAction, blankViewMoreAction)
        }
    }

    override fun init() {
    }


    open fun whenGoToCircleList(viewMoreClickPos: Int) {
    }


    open fun whenGoToTagDetail(position: Int, feedTagModel: FeedTagModel) {
    }

    /**
     * 去圈子 tab
     */
    fun gotoTopicTab(viewMoreClickPos: Int) {
        // No activity means neither the hook nor navigation runs.
        AppUtils.toBaseActivity(pageLifecycle)?.let {
            whenGoToCircleList(viewMoreClickPos)
            it.startActivity(
                MainActivity.buildIntent(
                    it,
                    "find",
                    "",
                    true,
                    customEnterFrom
                )
            )
        }
    }

    /**
     * 去 tab 为"关注"的话题列表页面
     */
    fun gotoTopicPageActivityFollowTab(
        viewMoreClickPos: Int,
        tagId: Int = 0
    ) {
        AppUtils.toBaseActivity(pageLifecycle)?.let {
            whenGoToCircleList(viewMoreClickPos)
            // Logged-out users go to login instead of the topic page.
            if (AccountManager.isLogin()) {
                TopicPageActivity.start(it, customEnterFrom, tagId)
            } else {
                IntentUtils.startLoginStartActivity(it, customEnterFrom)
            }
        }
    }

    /**
     * 去话题列表页面
     */
    fun gotoTopicPageActivity(viewMoreClickPos: Int) {
        AppUtils.toBaseActivity(pageLifecycle)?.let {
            whenGoToCircleList(viewMoreClickPos)
            if (AccountManager.isLogin()) {
                TopicPageActivity.start(it, customEnterFrom)
            } else {
                IntentUtils.startLoginStartActivity(it, customEnterFrom)
            }
        }
    }

    override fun onViewRecycled() {
        // Child cards are recycled together with this outer holder.
        FeedViewBinder.recycleChildViews(mRecyclerView)
    }
}
