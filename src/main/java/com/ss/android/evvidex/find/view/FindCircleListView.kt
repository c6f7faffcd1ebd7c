/*
 * TagModel version of BaseFindCircleListView. Its three constructors, for code and XML inflation,
 * all defer to the base constructor, which inflates the layout and sets the title.
 */
package com.ss.android.evvidex.find.view

import android.content.Context
import android.util.AttributeSet
import com.ss.android.evvidex.common.model.bean.TagModel

class FindCircleListView : BaseFindCircleListView<TagModel> {
    constructor(context: Context?) : super(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


}
