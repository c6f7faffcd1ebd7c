/*
 * Renders rows of a followed-site list from SiteEntity items. Each row has an avatar, a name, an
 * optional medal, a membership tag, a description line and a follow button. convert casts each
 * item to SiteEntity and passes it to bindSite, which also registers child clicks on the medal and
 * the follow button for the adapter's listeners. When a row is recycled, releaseAvatar runs the
 * base recycling step and then clears the avatar's image request through the loader tied to
 * pageLifecycle.
 */
package com.ss.android.evvidex.detail.model

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.view.AvatarImageView

import platform.http.PageLifecycle

class FollowSiteAdapter(private val pageLifecycle: PageLifecycle) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.follower_list_item) {

    override fun convert(helper: BaseViewHolder, item: Any?) {
        bindSite(helper, item as SiteEntity?)
    }

    override fun onViewRecycled(holder: BaseViewHolder) {
        releaseAvatar(holder)
    }

    protected fun bindSite(baseViewHolder_: BaseViewHolder?, data: SiteEntity?) {
        // If the entity or the holder is null, the row's views keep whatever they showed from an
        // earlier binding.
        data?.let { item ->
            baseViewHolder_?.let { baseViewHolder ->
                // 是否为认证用户判断
                val avatar: AvatarImageView = baseViewHolder.getView(R.id.follow_avatar)
                avatar.updateItem(pageLifecycle, item.icon, item.verifications, item.verification_list)
                baseViewHolder.setText(R.id.follow_name, item.name)

                // Both conditions must hold before the medal image is loaded and made clickable. A
                // site that has medals but wears none takes the else branch.
                if (item.userMedal.obtainedNum > 0 && item.userMedal.wearMedalMode != null) {//勋章大于0，且佩戴勋章
                    baseViewHolder.setGone(R.id.iv_user_medal_mark, true)

                    val medal = item.userMedal.wearMedalMode
                    ImageLoaderUtils.displayImage(
                            pageLifecycle,
                            medal!!.iconActiveUrl,
                            baseViewHolder.getView<ImageView>(R.id.iv_user_medal_mark),
                            R.drawable.transparent)

                    baseViewHolder.addOnClickListener(R.id.iv_user_medal_mark)

                } else {
                    baseViewHolder.setGone(R.id.iv_user_medal_mark, false)
                }

                baseViewHolder.setGone(R.id.follow_item_item_topic_master_tag, item.membership == 1)
                // The first verification reason is used when showVerificationTitle holds.
                // Otherwise a non-empty description is used. Otherwise the text is set to empty,
                // so a recycled row never keeps old text.
                baseViewHolder.setText(R.id.follow_desc, when {
                    item.showVerificationTitle() -> item.verification_list[0].verification_reason

                    !TextUtils.isEmpty(item.description) -> item.description

                    else -> ""
                })

                // The button text combines is_following and is_follower, and the checked state
                // mirrors is_following. Its setGone flag is true only when site_id differs from
                // the current user's id.
                baseViewHolder.setText(R.id.follow_set, Utils.getFollowText(item.is_following, item.is_follower))
                        .setChecked(R.id.follow_set, item.is_following)
                        .setGone(R.id.follow_set, !TextUtils.equals(item.site_id, AccountManager.getUserId()))
                        .addOnClickListener(R.id.follow_set)
            }
        }
    }

    /**
     * Runs the base onViewRecycled first, so onViewRecycled above only delegates here. Nothing is
     * cleared when genGlideRequests returns null or the row has no avatar image view.
     */
    fun releaseAvatar(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        val itemView = holder.itemView
        ImageLoaderUtils.genGlideRequests(pageLifecycle, itemView.context)?.let { glide ->
            val view: AvatarImageView? = holder.getView(R.id.follow_avatar)
            view?.let {
                it.ivAvatar?.let {
                    ImageLoaderUtils.clearView(glide, pageLifecycle, it)
                }
            }
        }
    }
}
