/*
 * Inflates the feed reminder dialog layout into itself and turns taps on the dialog body and on
 * its close icon into the optional onDialogClickAction and onDialogCloseClickAction callbacks. The
 * callbacks are read at tap time, so they can be set after construction, and while one is null its
 * taps are ignored.
 */
package com.ss.android.evvidex.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import com.ss.android.evvidex.R

import platform.util.action.Action0

class CircleFeedReminderView : RelativeLayout {
    private lateinit var dialogContainer: RelativeLayout
    private lateinit var closeView: ImageView
    var onDialogCloseClickAction:Action0? = null
    var onDialogClickAction:Action0? = null
    var params: WindowManager.LayoutParams? = null

    /**
     * The shorter constructors pass a null attribute set and style 0 to the full constructor,
     * which does all setup.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflated with this view as root, so the layout's children attach here; bindViews must
        // run before setClickListeners because the lateinit fields stay unassigned until then.
        var view = LayoutInflater.from(context).inflate(R.layout.dialog_feed_layout,  this)
        bindViews(view);
        setClickListeners()
    }

    private fun bindViews(view: View) {
        dialogContainer = view.findViewById(R.id.dialog_container) as RelativeLayout
        closeView = view.findViewById(R.id.dialog_close) as ImageView
    }


    private fun setClickListeners() {
        dialogContainer.setOnClickListener {
            onDialogClickAction?.action()
        }
        closeView.setOnClickListener {
            onDialogCloseClickAction?.action()
        }
    }
}
