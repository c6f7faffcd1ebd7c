/*
 * Holds the result model, the page lifecycle, and click callbacks for the pager, group, hot
 * photographer, channel and course entries. It also exposes the course text view as a plain View.
 * The page lifecycle can only be assigned from inside the class.
 */
package com.ss.android.evvidex.find.view

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ss.android.evvidex.find.model.FindResultModel
import platform.http.PageLifecycle
import platform.util.action.Action0
import platform.util.action.Action1

class FindHeaderView protected constructor() : FrameLayout(null) {
    private lateinit var tvCourse: TextView
    lateinit var pageLifecycle: PageLifecycle
        private set
    var model: FindResultModel? = null
    var pagerClickAction: Action1<Int>? = null
    var groupAction: Action0? = null
    var hotPhotographerAction: Action0? = null
    var channelAction: Action0? = null
    var courseAction: Action0? = null
    val courseView: View get() = tvCourse

}
