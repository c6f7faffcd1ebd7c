/*
 * Binds a nullable UserModel to a feed header. A non-null model makes the view visible and passes
 * its name, avatar, verification data, medal, follow flags and the circle-top flag to the base
 * header's setters. A null model hides the view with GONE.
 */
package com.ss.android.evvidex.feed.view.feedheaderview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.ss.android.evvidex.common.model.UserModel
import com.ss.android.evvidex.feed.view.BaseFeedItemHeaderView

class FeedHeaderView : BaseFeedItemHeaderView<UserModel> {

    constructor(context: Context)
            : this(context, null)

    constructor(context: Context, attrs: AttributeSet?)
            : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    /**
     * typeText defaults to empty and isCircleWorkTop to false, so callers may pass only the model.
     */
    fun setInitUpdateView(userModel: UserModel?, typeText: String = "", isCircleWorkTop: Boolean = false) {
        userModel?.let {
            visibility = View.VISIBLE
            setModel(it)
            setUserNameView(it.name)
            setSmallAvatarView(it.icon, it.verifications, it.verificationList)
            setUserMedalView(it.userMedal)
            setReasonTextView(it.showVerificationTitle(), it.verificationList, typeText)
            // siteId is turned into its string form before it reaches the follow setter.
            setUserFollowView(it.siteId.toString(), it.isFollowing, it.isFollower)
            setCircleWorkTopLabelVisible(isCircleWorkTop)
        } ?: run {
            visibility = View.GONE
        }
    }

}
