package com.ss.android.evvidex.feed.controller

import com.bytedance.bdtracker.PostDeleteEvent
import com.bytedance.bdtracker.VideoActionController
import com.ss.android.evvidex.common.model.bean.VideoCard
import com.ss.android.evvidex.feed.view.RecommendBaseVideoViewHolder
import de.greenrobot.event.EventBus
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.FailedResult

object UserFuncFactory : () -> VideoActionController {

    override fun invoke(): VideoActionController {
        return VideoActionController()
    }
}

/**
 * Reports a deleted video to listeners as a "video" PostDeleteEvent keyed by vid. Nothing is
 * posted when deleted is false.
 */
object UserFuncCallback : (Boolean, VideoCard) -> Unit {

    override fun invoke(deleted: Boolean, video: VideoCard) {
        if (deleted) {
            EventBus.getDefault().post(PostDeleteEvent(video.vid, "video"))
        }
    }
}

/**
 * Copies a card's collect and like state into one view holder.
 */
class VideoCollectLikeUpdater(val viewHolder: RecommendBaseVideoViewHolder) : (VideoCard) -> Unit {

    override fun invoke(videoCard: VideoCard) {
        viewHolder.updateCollect(videoCard.isCollected, videoCard.collectNum)
        viewHolder.updateLike(videoCard.liked, videoCard.favorites)
    }
}

/**
 * 基础处理错误请求
 */
class FailureSilencingHandler : SimpleJsonResponseHandler() {

    override fun success() {
    }

    /**
     * Marks every failure as handled so the error is not processed further. Success does nothing
     * either.
     */
    override fun failed(r: FailedResult) {
        r.setIsHandled(true)
    }
}
