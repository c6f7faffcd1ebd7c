package com.ss.android.evvidex.feed.view

import android.view.View

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.model.bean.FeedCard
import com.ss.android.evvidex.common.video.view.VideoFaceView

import platform.http.PageLifecycle
import platform.util.action.Action3

@LayoutResource(R.layout.widget_feed_video_item)
class RecommendCommonVideoHolder(pageLifecycle: PageLifecycle, itemView: View, pageName: String) :
    RecommendBaseVideoViewHolder(pageLifecycle, itemView, pageName) {
    lateinit var mFaceView: VideoFaceView
    var playAreaClickAction: Action3<View, RecommendBaseVideoViewHolder, String>? = null

    companion object {
        @JvmStatic
        fun create(pageLifecycle: PageLifecycle, pageName: String, view: View? = null): RecommendCommonVideoHolder {
            // Uses the given view when one is passed; otherwise inflates a new one.
            return RecommendCommonVideoHolder(
                pageLifecycle, view ?: BaseViewHolder.makeView(RecommendCommonVideoHolder::class.java), pageName
            )
        }
    }

    override fun init() {
        // The base holder sets up its own views first.
        super.init()
        mFaceView = itemView.findViewById(R.id.video_faceview)
        mFaceView.initViewAction()
    }

    override fun updateWithItem(feedCard: FeedCard) {
        super.updateWithItem(feedCard)
        mFaceView.setVideoData(pageLifecycle, feedCard.videoCard, pageName)
        // Each bind resets the play state, so a reused holder does not carry over the previous
        // item's state.
        mFaceView.faceViewStatus = mFaceView.PLAY_NONE

        // Both lambdas read their action when the click happens; a null action is ignored.
        mFaceView.setPlayClickAction { videoCard, type -> playAreaClickAction?.action(mFaceView, this, type) }
        mFaceView.setShareClickAction { videoCard, shareType, position -> shareClickAction?.action(this, shareType, position)}
    }
}
