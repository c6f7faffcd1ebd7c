/*
 * Posts a PostDeleteEvent with the video's vid and the "video" tag on the default EventBus only
 * when triggerFollowEvent is true; otherwise it does nothing.
 */
package com.ss.android.evvidex.feed.controller

import com.bytedance.bdtracker.PostDeleteEvent
import com.ss.android.evvidex.common.model.bean.VideoCard
import de.greenrobot.event.EventBus

internal object VideoEventCallback : (Boolean, VideoCard) -> Unit {
    override fun invoke(triggerFollowEvent: Boolean, video: VideoCard) {
        if (triggerFollowEvent) {
            EventBus.getDefault().post(PostDeleteEvent(video.vid, "video"))
        }
    }
}
