/*
 * Adapts the three-argument callback that ShareItemListener passes to
 * CircleStarHelper.toggleCircleStar into a call to CircleStarHelper.setCircleStar, with the
 * listener's fragment as the PageLifecycle.
 */
package com.ss.android.evvidex.detail.controller

import com.bytedance.bdtracker.CircleStarHelper
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.TagModel

import platform.http.PageLifecycle
import platform.util.action.Action3

internal class StarUpdateAction(private val listener: ShareItemListener) : Action3<PostCard, Boolean, TagModel> {


    override fun action(postCard: PostCard?, star: Boolean?, tagModel: TagModel?) {
        // Any null argument throws here, since updateStar needs all three values.
        updateStar(postCard!!, star!!, tagModel!!)
    }
    private fun updateStar(postCard: PostCard, star: Boolean, tagModel: TagModel) {
        CircleStarHelper.setCircleStar(listener.fragment as PageLifecycle, postCard, star, tagModel)
    }
}
