/*
 * Abstract RelativeLayout base for preview toolbars; all three constructors chain to the
 * three-argument super, and subclasses may override setHidden, which maps hidden to visibility.
 */
package com.ss.android.evvidex.publish.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import platform.android.extension.setVisible

abstract class BaseVideoPreviewToolbarView : RelativeLayout {
    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    protected open fun setHidden(hidden: Boolean) {
        setVisible(!hidden)
    }
}
