/*
 * Binds a nullable SiteEntity to a feed header in the same way as the user header, but also takes
 * a page lifecycle. setPageLifecycle runs before the null check, so the lifecycle is passed on
 * even when a null entity hides the view with GONE.
 */
package com.ss.android.evvidex.feed.view.feedheaderview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.ss.android.evvidex.common.entity.SiteEntity
import com.ss.android.evvidex.feed.view.BaseFeedItemHeaderView

import platform.http.PageLifecycle

class FeedHeaderViewForSite : BaseFeedItemHeaderView<SiteEntity> {

    constructor(context: Context)
            : this(context, null)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)


    /**
     * Unlike the user variant, isCircleWorkTop comes before typeText here, so positional callers
     * must keep this order.
     */
    fun setInitUpdateView(pageLifecycle: PageLifecycle?, userModel: SiteEntity?, isCircleWorkTop: Boolean = false, typeText: String = "") {
        setPageLifecycle(pageLifecycle)
        userModel?.let {
            visibility = View.VISIBLE
            setModel(it)
            setUserNameView(it.name)
            setSmallAvatarView(it.icon, it.verifications, it.verification_list)
            setUserMedalView(it.userMedal)
            setReasonTextView(it.showVerificationTitle(), it.verification_list, typeText)
            // site_id is passed as-is, with no string conversion.
            setUserFollowView(it.site_id, it.is_following, it.is_follower)
            setCircleWorkTopLabelVisible(isCircleWorkTop)
        } ?: run {
            visibility = View.GONE
        }
    }

}
