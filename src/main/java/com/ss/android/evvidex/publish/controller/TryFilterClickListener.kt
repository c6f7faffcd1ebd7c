/*
 * Handles the try-filter button: shows a progress view, hands the pager's photos to the publish
 * parameters, and once the activity's selection work finishes, hides progress, closes the screen
 * and starts the next publish step.
 */
package com.ss.android.evvidex.publish.controller

import android.view.View

import com.ss.android.evvidex.common.app.IntentUtils

/**
 * @功能:尝试滤镜点击
 */
internal class TryFilterClickListener(private val activity: FilterPhotoPagerActivity)
    :View.OnClickListener {

    override fun onClick(v: View?) {
        activity.progressView.visibility = View.VISIBLE
        activity.publishParams.selectPhotoList = activity.photoAdapter.items
        activity.runAfterSelection {
            activity.progressView.visibility = View.GONE
            activity.finish()
            activity.publishParams.tryFilter = activity.tryFilter
            // True is passed on when at least one selected photo uses a filter template.
            val firstOptions = activity.publishParams.selectPhotoList?.firstOrNull {
                it.useFilterTemplate()
            }
            // Adjustment click and active state are read from the adapter only after the selection
            // work completes.
            activity.publishParams.clickAdjustment = activity.adjustAdapter.getItemClicked()
            activity.publishParams.useAdjustment = activity.adjustAdapter.hasActive()


            IntentUtils.startCreateBlogOrSelectMusicWithEvent(activity.publishParams, activity, false, activity.tryFilter, firstOptions != null)
        }
    }
}
