/*
 * Processes the reply to a share-recall request. Success toasts any contribution points earned and
 * posts a PostShareEvent on the default EventBus, and failure is flagged handled before the base
 * handler runs.
 */
package com.ss.android.evvidex.common.share

import android.text.TextUtils

import com.bytedance.bdtracker.PostShareEvent
import com.ss.android.evvidex.common.model.bean.ContributionModel

import de.greenrobot.event.EventBus

import platform.http.responsehandler.HttpToastUtils
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.FailedResult

class ShareRecallResponseHandler(private val shareCount: Int, private val shareId: String) : JsonResponseHandler<ContributionModel>() {
    override fun success(model: ContributionModel) {
        if (model.point > 0) {
            HttpToastUtils.showCenter("第一次分享，＋" + model.point + "贡献分")
        }
        if (!TextUtils.isEmpty(shareId) && shareCount >= 0) {
            // A count of 4 posts 5 and a count of 0 posts 1. A negative count, such as the -1 sent
            // for videos, skips the event.
            var count = if (shareCount > 0) shareCount + 1 else 1
            EventBus.getDefault().post(PostShareEvent(shareId, count))
        }
    }

    override fun failed(r: FailedResult) {
        r.setIsHandled(true)
        super.failed(r)
    }
}
