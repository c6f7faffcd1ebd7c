/*
 * Carries the tag recommendation for an image: suggested tags, the tags already selected, related
 * events and a result string, each starting empty.
 */
package com.ss.android.evvidex.publish.model

import com.ss.android.evvidex.common.util.KeepClassAndMembers
import com.ss.android.evvidex.find.model.EventModel

@KeepClassAndMembers
class ImageRecommendTagResult {
    var tags: ArrayList<String> = arrayListOf()
    var selected: ArrayList<String> = arrayListOf()
    var events: ArrayList<EventModel> = arrayListOf()

    // 图片的返回结果
    var result : String = ""
}
