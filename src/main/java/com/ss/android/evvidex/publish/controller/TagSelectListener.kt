/*
 * Handles a tag picked from the recommendations. It logs a circle click for selection types 1 and
 * 2 and skips logging for other types. If the event has both a name and an id, that tag becomes
 * the activity's selected circle; otherwise the footer's selection is cleared. In every case the
 * recommended events are then hidden.
 */
package com.ss.android.evvidex.publish.controller

import android.text.TextUtils
import com.ss.android.evvidex.common.applog.CirclesLogHelper
import com.ss.android.evvidex.common.model.bean.TagModel
import com.ss.android.evvidex.find.model.EventModel
import com.ss.android.evvidex.publish.view.PublishPhotoFooterView
import platform.util.action.Action1

internal class TagSelectListener(private val footerView: PublishPhotoFooterView, private val activity: BasePublishActivity) : Action1<Any?> {

    override fun action(t: Any?) {
        // Any payload that is not an EventModel makes this cast throw.
        handleTagSelected(t as EventModel)
    }

    fun handleTagSelected(tagNameEvent: EventModel) {
        when (tagNameEvent.selectedType) {
            1 -> CirclesLogHelper.clickPublishCircles(CirclesLogHelper.POSITION_MATCHING_RECOMMEND, tagNameEvent.tagId, true)
            2 -> CirclesLogHelper.clickPublishCircles(CirclesLogHelper.POSITION_ALTERNATE_RECOMMEND, tagNameEvent.tagId, true)
            else -> {}
        }
        if (!TextUtils.isEmpty(tagNameEvent.tagName) && !TextUtils.isEmpty(tagNameEvent.tagId)) {
            val model = TagModel()
            model.tagId =  tagNameEvent.tagId.toInt()
            model.tagName = tagNameEvent.tagName
            // Order here: selectedCircle is set first, then the repository and pop-up window are
            // updated, and the footer gets the new circle last with mode 2.
            activity.selectedCircle = model
            activity.tagRepository.selectCircle(activity.footerView?.getSelectCircleOrEventModel())
            activity.circlesPopWindow?.updateCheckedState()
            activity.footerView?.setSelectCircleOrEventModel(activity.selectedCircle, 2)
        } else {
            activity.footerView?.setSelectCircleOrEventModel(null)
        }
        // This uses the footer passed to the constructor, not activity.footerView, and runs on
        // both branches.
        footerView.hideRecommendEvents()
    }
}
