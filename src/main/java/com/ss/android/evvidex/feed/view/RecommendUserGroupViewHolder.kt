package com.ss.android.evvidex.feed.view

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.model.bean.Post
import com.ss.android.evvidex.common.model.bean.SiteCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.AvatarImageView
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.util.action.Action2

@LayoutResource(R.layout.feed_list_item_site_list_item)
class RecommendUserGroupViewHolder(itemView: View) : BaseViewHolder<SiteCard>(itemView) {

    /**
     * Must be set before binding, or no card is treated as first or last.
     */
    var mItems: List<SiteCard>? = null
    var pageLifecycle: PageLifecycle? = null
    var userFollowClickAction: Action2<SiteCard, CheckBox>? = null

    private lateinit var mLeftView: View
    private lateinit var mRightView: View
    private lateinit var mSmallAvatar: AvatarImageView
    private lateinit var mUserName: TextView
    private lateinit var mUserMedalMark: ImageView
    private lateinit var mUserExcerpt: TextView
    private lateinit var mBtnSiteFollow: CheckBox
    private lateinit var mImageView: ImageView

    override fun init() {
        mLeftView = itemView.findViewById(R.id.left_blank_view)
        mRightView = itemView.findViewById(R.id.right_blank_view)
        mSmallAvatar = itemView.findViewById(R.id.avatar_small)
        mUserName = itemView.findViewById(R.id.user_name)
        mUserMedalMark = itemView.findViewById(R.id.iv_user_madel_mark)
        mUserExcerpt = itemView.findViewById(R.id.user_excerpt)
        mBtnSiteFollow = itemView.findViewById(R.id.btn_sites_follow)
        mImageView = itemView.findViewById(R.id.iv_user_work_pic)
    }

    override fun updateWithItem(siteCard: SiteCard) {
        val items = mItems
        // indexOf matches by equality and returns the first hit, so only the first matching card
        // gets the leading gap. With mItems null, no card does.
        mLeftView.setVisible(items != null && items.indexOf(siteCard) == 0)
        // A one-card list is both first and last. With mItems null, every card gets the 10dp
        // trailing gap.
        val isLast = items != null && items.indexOf(siteCard) == items.size - 1
        // the last card gets a wider trailing gap
        mRightView.layoutParams.width = UIUtils.dip2Px(mRightView.context, if (isLast) 15.0f else 10.0f).toInt()

        mSmallAvatar.updateItem(pageLifecycle, siteCard.icon, siteCard.verifications, siteCard.verification_list)

        mUserName.text = siteCard.name

        val userMedal = siteCard.userMedal
        // Both branches set visibility, so a recycled view never keeps the medal from a previous
        // card.
        if (userMedal.obtainedNum > 0 && userMedal.wearMedalMode != null) {
            userMedal.wearMedalMode?.let {
                mUserMedalMark.visibility = View.VISIBLE
                ImageLoaderUtils.displayImage(pageLifecycle, it.iconActiveUrl, mUserMedalMark, R.drawable.transparent)
            }
        } else {
            mUserMedalMark.visibility = View.GONE
        }

        if (siteCard.showVerificationTitle()) {
            mUserExcerpt.text = siteCard.verification_list[0].verification_reason
        } else {
            mUserExcerpt.text = siteCard.description
        }

        if (siteCard.isGroup) {
            // INVISIBLE keeps the button's space, so group cards keep the same layout as user
            // cards.
            mBtnSiteFollow.visibility = View.INVISIBLE
        } else {
            mBtnSiteFollow.text = Utils.getFollowText(siteCard.is_following, siteCard.is_follower)
            mBtnSiteFollow.visibility = View.VISIBLE
            mBtnSiteFollow.isChecked = siteCard.is_following
            // The listener is replaced on every bind, so a recycled holder reports the card it
            // currently shows, not an earlier one.
            mBtnSiteFollow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    userFollowClickAction?.action(siteCard, mBtnSiteFollow)
                }
            })
        }

        // With no first image, a solid color replaces whatever image the recycled view held.
        if (siteCard.images.size > 0 && siteCard.images[0] != null) {
            val imageEntity: ImageEntity = siteCard.images[0]
            ImageLoaderUtils.displayImage(pageLifecycle, Post.getSquareImageUrl(itemView.context, imageEntity.user_id, imageEntity.img_id), mImageView)
        } else {
            val drawable = ColorDrawable(mImageView.context.resources.getColor(R.color.sezhi_3))
            mImageView.setImageDrawable(drawable)
        }
    }

    companion object {

        @JvmStatic
        fun create(view: View?): RecommendUserGroupViewHolder {
            // Reuses the given view when present; otherwise builds one through
            // BaseViewHolder.makeView.
            val itemView = view ?: BaseViewHolder.makeView(RecommendUserGroupViewHolder::class.java)
            return RecommendUserGroupViewHolder(itemView)
        }
    }
}
