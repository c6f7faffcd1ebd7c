/*
 * Binds a recommended-user feed card to one row: avatar, name, follow checkbox, a
 * recommendation-reason strip, and at most two image layouts inside a container. init caches the
 * child views in lateinit fields that updateWithItem later writes to. The click actions are public
 * fields set by the owner and read only when a tap happens. Views added to the container are
 * handed back to the optional RecycleBin before each rebind and when the row is recycled, so a
 * reused holder never stacks old images.
 */
package com.ss.android.evvidex.feed.view

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.bdtracker.FeedViewBinder
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AppData
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.AvatarImageView
import com.ss.android.evvidex.common.view.recycleview.OnViewRecycledListener
import com.ss.android.ui.tools.RecycleBin
import kotlin.jvm.JvmStatic
import platform.http.PageLifecycle
import platform.util.action.Action1
import platform.util.action.Action2

@LayoutResource(R.layout.feed_list_item_site)
class RecommendUserViewHolder(val pageLifecycle: PageLifecycle, itemView: View,
                              private val recycleBin: RecycleBin<View>? = null) : BaseViewHolder<FeedCard>(itemView), OnViewRecycledListener {

    var userClickAction: Action1<String?>? = null

    var reasonClickAction: Action1<ReferenceEntity>? = null
    private lateinit var mSmallAvatar: AvatarImageView
    private lateinit var mUserName: TextView
    private lateinit var mBtnFollow: CheckBox

    var followForUserClickAction: Action2<SiteEntity, CheckBox>? = null
    private lateinit var mReasonLayout: LinearLayout
    /**
     * Width handed to setBlogRecomReason, computed in init as 79 dp in pixels; at density 2 that
     * is 2 × 79 = 158 px.
     */
    var mOtherWidth: Float = 0.toFloat()
    private lateinit var mContainerView: LinearLayout


    override fun init() {
        mOtherWidth = UIUtils.dip2Px(itemView.context, 1f) * 79
        mSmallAvatar = itemView.findViewById<View>(R.id.avatar_small) as AvatarImageView
        mUserName = itemView.findViewById<View>(R.id.user_name) as TextView
        mBtnFollow = itemView.findViewById<View>(R.id.btn_site_follow) as CheckBox
        mReasonLayout = itemView.findViewById<View>(R.id.reason_layout) as LinearLayout
        mContainerView = itemView.findViewById<View>(R.id.container) as LinearLayout
    }

    override fun updateWithItem(item: FeedCard) {
        // The card must carry a siteCard; a null one throws here before any view changes.
        val siteCard = item.siteCard!!
        mSmallAvatar.updateItem(pageLifecycle, siteCard.icon, siteCard.verifications, siteCard.verification_list)
        // The lambda reads userClickAction at tap time, so an action assigned after binding still
        // fires; a null action makes the tap do nothing.
        mSmallAvatar.setOnClickListener { userClickAction?.action(siteCard.site_id) }
        mUserName.text = siteCard.name
        mBtnFollow.visibility = View.VISIBLE
        mBtnFollow.text = Utils.getFollowText(siteCard.is_following, siteCard.is_follower)
        mBtnFollow.isChecked = siteCard.is_following
        mBtnFollow.setOnClickListener {
            followForUserClickAction?.action(siteCard, mBtnFollow)
        }

        AppData.inst().setBlogRecomReason(mReasonLayout, siteCard.recom_type, mOtherWidth, reasonClickAction)
        // The holder is reused across cards, so the previous card's image views are cleared before
        // new ones are added.
        recycleContainer()
        // Only the first two entries are shown: 0 items leaves the container empty, and 5 items
        // adds entries 0 and 1. The second call passes true where the first passes false.
        val count = siteCard.mItemList.size
        if (count >= 1) {
            val items1 = siteCard.mItemList[0]
            AppData.inst().addImageLayout(pageLifecycle, items1, mContainerView, false, null, recycleBin)

            if (count >= 2) {
                val items2 = siteCard.mItemList[1]
                AppData.inst().addImageLayout(pageLifecycle, items2, mContainerView, true, null, recycleBin)
            }
        }
    }

    override fun onViewRecycled() {
        recycleContainer()
    }

    private fun recycleContainer() {
        val childCount = mContainerView.childCount
        // An empty container skips both recycling and removal.
        if (childCount > 0) {
            FeedViewBinder.recycleViews(pageLifecycle, mContainerView, recycleBin)
            mContainerView.removeAllViews()
        }
    }

    companion object {

        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, bin: RecycleBin<View>?, view: View? = null): RecommendUserViewHolder {
            // A caller-supplied view is reused; otherwise one is built from this class through
            // BaseViewHolder.makeView.
            val inflate = view ?: BaseViewHolder.makeView(RecommendUserViewHolder::class.java)
            return RecommendUserViewHolder(pageLifecycle, inflate, bin)
        }
    }
}
