package com.ss.android.evvidex.feed.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.bdtracker.FeedViewBinder
import com.bytedance.bdtracker.UserApi
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.base.recycler.bind
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.model.bean.RecommendUsersResultModel
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.util.LogcatUtils
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.evvidex.feed.model.UserGroupAdapter
import okhttp3.Call
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

@LayoutResource(R.layout.feed_list_item_site_group)
class RecommendGroupViewHolder(itemView: View, val pageLifecycle: PageLifecycle) : BaseViewHolder<FeedCard>(itemView), OnViewRecycledListener {

    private val mContainerFl: FrameLayout by bind(itemView, R.id.fl_feed_list_item_site_group)
    private lateinit var mViewMoreLinearLayout: LinearLayout
    private lateinit var viewMoreView: View
    lateinit var mReasonTextView: TextView
    lateinit var mRecyclerView: RecyclerView
    var mAdapter: UserGroupAdapter? = null
    var mIsLoadingMore: Boolean = false
    var mUserGroupUserClickAction: Action1<SiteCard>? = null
    private var mCall: Call? = null

    private val mMoreRecommendUserList = ArrayList<SiteCard>()


    init {
        // The extra top padding is only used outside dialogs.
        if (pageLifecycle !is DialogFragment) {
            mContainerFl.setPadding(mContainerFl.paddingLeft, UIUtils.dip2Px(mRecyclerView.context, 10f).toInt(),
                    mContainerFl.paddingRight, mContainerFl.paddingBottom)
        }
    }

    override fun init() {
        mAdapter = UserGroupAdapter(itemView.context)
        mReasonTextView = itemView.findViewById(R.id.reason) as TextView
        mViewMoreLinearLayout = itemView.findViewById(R.id.linearlayout_view_more_recommend) as LinearLayout
        mRecyclerView = itemView.findViewById(R.id.recycler_view) as RecyclerView
        val itemAnimator = DefaultItemAnimator()
        val changeDuration = itemAnimator.changeDuration
        // Change animation runs at 1.5x the default, e.g. 250 ms becomes 375 ms.
        itemAnimator.changeDuration = (changeDuration * 1.5).toLong()
        mRecyclerView.itemAnimator = itemAnimator
        val layoutManager = MyLinearLayoutManager(this.itemView.context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        val layoutInflater = LayoutInflater.from(mRecyclerView.context)
        viewMoreView = layoutInflater.inflate(R.layout.feed_list_item_site_list_last_item, mRecyclerView, false)
        mAdapter?.addFooterView(viewMoreView)
        // Inflating with the parent but not attaching gives the footer non-null layout params, so
        // its width can be fixed here.
        viewMoreView.layoutParams.width = UIUtils.dip2Px(mRecyclerView.context, 135f).toInt()
        mRecyclerView.adapter = mAdapter
    }

    override fun updateWithItem(feedCard: FeedCard) {
        mAdapter?.setPageLifecycle(pageLifecycle)
        mAdapter?.setItemClickAction(mUserGroupUserClickAction)
        val siteGroupCard = feedCard.siteGroupCard
        AppData.inst().setBlogRecomReasonText(mReasonTextView, siteGroupCard.recom_type)
        mAdapter?.setItems(feedCard.siteGroupCard.sites)
        mAdapter?.notifyDataSetChanged()
        // The "view more" footer is hidden when the card has no sites.
        viewMoreView.setVisible(!(feedCard.siteGroupCard.sites.isEmpty()))
    }

    fun setViewMoreAction(viewMoreAction: Action0?) {
        // One wrapper is shared, so all three views below run the same nullable action.
        val action = ViewMoreActionAdapter<Void>(viewMoreAction)
        mViewMoreLinearLayout.noDoubleClick(action)
        viewMoreView.findViewById<View>(R.id.view_more_linear_layout).noDoubleClick(action)
        viewMoreView.findViewById<View>(R.id.site_view_more).noDoubleClick(action)
    }

    private class ViewMoreActionAdapter<T> constructor(private val action: Action0?) : rx.functions.Action1<Void> {

        override fun call(t: Void?) {
            runAction(t)
        }

        fun runAction(v: Void?) {
            action?.action()
        }
    }

    fun setFollowGroupUserClickAction(followClickAction: Action2<SiteEntity, CheckBox>?) {
        mAdapter?.setUserFollowClickAction3(object : Action2<SiteCard, CheckBox> {
            override fun action(siteEntity: SiteCard, checkBox: CheckBox) {
                followClickAction?.action(siteEntity, checkBox)
                // Only a follow (box now checked) swaps the card out; an unfollow leaves the row
                // unchanged.
                if (checkBox.isChecked) {
                    // -1 when the tapped user is no longer in the adapter's list, so nothing is
                    // replaced.
                    val indexOf = mAdapter?.items?.indexOf(siteEntity) ?: -1
                    if (indexOf == -1) {
                        return
                    }
                    // A buffered user is used at once; the network is only hit when the buffer is
                    // empty.
                    if (mMoreRecommendUserList.size > 0) {
                        updateFollowItem(indexOf)
                    } else {
                        requestMoreUser(indexOf)
                    }
                }
            }
        })
    }

    private fun requestMoreUser(position: Int) {
        // Only one fetch runs at a time; a follow during a pending request replaces nothing, and
        // end() clears the flag.
        if (mIsLoadingMore) {
            return
        }
        mIsLoadingMore = true
        mCall = UserApi.getRecommendUsers(object : JsonResponseHandler<RecommendUsersResultModel>() {
            override fun success(data: RecommendUsersResultModel) {
                // Results are buffered; only the first one is used now, and the rest serve later
                // follows without another request.
                mMoreRecommendUserList.addAll(data.recommendUserModelList)
                if (mMoreRecommendUserList.size > 0) {
                    updateFollowItem(position)
                }
            }

            override fun lifecycle(): PageLifecycle? = pageLifecycle

            // A failed fetch is marked handled and otherwise ignored; the followed user stays in
            // place.
            override fun failed(r: FailedResult) {
                r.setIsHandled(true)
            }

            // Runs after success or failure, so the loading flag is always cleared.
            override fun end(r: IResult) {
                super.end(r)
                mIsLoadingMore = false
            }
        })
    }

    fun cancelRequestMoreUser() {
        LogcatUtils.i("cancel request more user")
        mCall?.cancel()
    }

    /**
     * Puts the first buffered user at index in both the adapter and the bound card's list, so a
     * later rebind of this card shows the same user. It is removed from the buffer only after both
     * writes.
     */
    private fun updateFollowItem(index: Int) {
        val remove = mMoreRecommendUserList[0]
        mAdapter?.items?.set(index, remove)
        item?.siteGroupCard?.sites?.set(index, remove)
        mAdapter?.notifyItemChanged(index)
        mMoreRecommendUserList.remove(remove)
    }


    class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

        override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?,
                                            position: Int) {
            val linearSmoothScroller = MyLinearSmoothScroller(recyclerView!!.context)
            linearSmoothScroller.targetPosition = position
            startSmoothScroll(linearSmoothScroller)
        }
    }

    class MyLinearSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getHorizontalSnapPreference(): Int {
            // Smooth scrolling lines the target item up with the start edge.
            return SNAP_TO_START
        }
    }

    override fun onViewRecycled() {
        FeedViewBinder.recycleChildViews(mRecyclerView)
    }

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, convertView: View? = null): RecommendGroupViewHolder {
            return RecommendGroupViewHolder(convertView
                    ?: BaseViewHolder.makeView(RecommendGroupViewHolder::class.java), pageLifecycle)
        }
    }
}
