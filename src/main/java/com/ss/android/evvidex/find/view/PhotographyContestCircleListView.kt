/*
 * Specialises the find-circle list view for EventModel items; each constructor forwards to the
 * base class, passing null attributes or style 0 where they are omitted.
 */
package com.ss.android.evvidex.find.view

import android.content.Context
import android.util.AttributeSet

import com.ss.android.evvidex.find.model.EventModel

class PhotographyContestCircleListView : BaseFindCircleListView<EventModel> {
    constructor(context: Context?) : super(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
