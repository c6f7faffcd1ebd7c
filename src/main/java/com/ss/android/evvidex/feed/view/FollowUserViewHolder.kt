/*
 * Binds a feed card's site data into a suggested-user row: an avatar with verification badges, the
 * name, a follower count that is hidden at zero, a follow checkbox, a description line, and
 * preview images loaded by URL. A click on the follow checkbox is passed on to
 * userFollowClickAction, which the holder's owner sets; the holder itself never changes follow
 * state. Each bind first clears all three image views and then fills slots in order. The views are
 * assigned in init and must exist before updateWithItem runs.
 */
package com.ss.android.evvidex.feed.view

import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.entity.ImageEntity
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.AvatarImageView

import platform.http.PageLifecycle
import platform.util.action.Action2

@LayoutResource(R.layout.item_feed_list_user)
class FollowUserViewHolder(val pageLifecycle: PageLifecycle, itemView: View) : BaseViewHolder<FeedCard>(itemView) {
    private lateinit var mSmallAvatar:AvatarImageView
    private lateinit var mUserName:TextView
    private lateinit var mFansCount:TextView
    private lateinit var mBtnFollow:CheckBox
    private lateinit var tvDescription:TextView
    private lateinit var ivImageview_1:ImageView
    private lateinit var ivImageview_2:ImageView
    private lateinit var ivImageview_3:ImageView
    /**
     * Set by whoever owns the holder; while it is null, clicks on the follow button do nothing.
     * The handler receives the bound site entity together with the checkbox that was clicked.
     */
    public var userFollowClickAction: Action2<SiteEntity,CheckBox>? = null

    override fun init() {
        mSmallAvatar = itemView.findViewById(R.id.avatar_small) as AvatarImageView
        mUserName = itemView.findViewById(R.id.user_name) as TextView
        mFansCount = itemView.findViewById(R.id.fans_count) as TextView
        mBtnFollow = itemView.findViewById(R.id.btn_site_follow) as CheckBox
        tvDescription = itemView.findViewById(R.id.reason_text) as TextView
        ivImageview_1 = itemView.findViewById(R.id.imageview_1) as ImageView
        ivImageview_2 = itemView.findViewById(R.id.imageview_2) as ImageView
        ivImageview_3 = itemView.findViewById(R.id.imageview_3) as ImageView
    }


    override fun updateWithItem(item: FeedCard) {
        val siteCard = item.siteCard
        mSmallAvatar.updateItem(pageLifecycle, siteCard.icon, siteCard.verifications, siteCard.verification_list)
        mUserName.text = siteCard.name
        if (siteCard.followers > 0) {//当关注数为0时不显示关注人数
            mFansCount.visibility = View.VISIBLE
            mFansCount.text = mFansCount.context.getString(R.string.user_fans_tip, siteCard.followers)
        } else {
            mFansCount.visibility = View.GONE
        }
        mBtnFollow.visibility = View.VISIBLE
        // The label is derived from both follow directions, but the checked state mirrors only
        // is_following.
        mBtnFollow.text = Utils.getFollowText(siteCard.is_following, siteCard.is_follower)
        mBtnFollow.isChecked = siteCard.is_following
        // The listener is replaced on every bind and captures this bind's siteCard, so a reused
        // row reports the card it currently shows rather than an earlier one.
        mBtnFollow.setOnClickListener {
            this@FollowUserViewHolder.userFollowClickAction?.action(siteCard, mBtnFollow)
        }
        var builder = StringBuilder()
        // Verification reasons take priority over the description, and they are joined with no
        // separator: reasons "A" and "B" give "AB". The description is used only when the list is
        // null or empty.
        if (siteCard.verification_list != null && siteCard.verification_list.size > 0) {
            for (verification in siteCard.verification_list) {
                builder.append(verification.verification_reason)
            }
        } else {
            builder.append(siteCard.description)
        }
        // An empty result, whether from blank reasons or an empty description, hides the line
        // rather than showing an empty gap.
        if (!TextUtils.isEmpty(builder)) {
            tvDescription.visibility = View.VISIBLE
            tvDescription.text = builder.toString()
        } else {
            tvDescription.visibility = View.GONE
        }
        // The count decides how many slots are filled: 1 fills only the first, 2 the first two,
        // and 3 or more fills all three.
        var size = siteCard.mItemList.size
        // Clears the previous user's images, so slots left unfilled below show none of them.
        ImageLoaderUtils.clearView(pageLifecycle, itemView.context, ivImageview_1)
        ImageLoaderUtils.clearView(pageLifecycle, itemView.context, ivImageview_2)
        ImageLoaderUtils.clearView(pageLifecycle, itemView.context, ivImageview_3)

        if (size >= 1) {
            // The cast throws ClassCastException if the element is not an ImageEntity.
            var entity = siteCard.images[0] as ImageEntity
            // The path comes from the image_url string resource, formatted with the user id, the
            // size "l" and the image id, and is then appended to the image server base URL.
            var path = EvviDexApplication.instance().getString(R.string.image_url, entity.user_id, "l", entity.img_id)
            var url = Urls.API_IMAGE_SERVER_URL + path
            ImageLoaderUtils.displayImage(pageLifecycle, url, ivImageview_1)
            if (size >= 2) {
                entity = siteCard.images[1] as ImageEntity
                path = EvviDexApplication.instance().getString(R.string.image_url, entity.user_id, "l", entity.img_id)
                url = Urls.API_IMAGE_SERVER_URL + path
                ImageLoaderUtils.displayImage(pageLifecycle, url, ivImageview_2)
                if (size >= 3) {
                    entity = siteCard.images[2] as ImageEntity
                    path = EvviDexApplication.instance().getString(R.string.image_url, entity.user_id, "l", entity.img_id)
                    url = Urls.API_IMAGE_SERVER_URL + path
                    ImageLoaderUtils.displayImage(pageLifecycle, url, ivImageview_3)
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle): FollowUserViewHolder {
            val itemView = BaseViewHolder.makeView(FollowUserViewHolder::class.java)
            return FollowUserViewHolder(pageLifecycle, itemView)
        }
    }
}
