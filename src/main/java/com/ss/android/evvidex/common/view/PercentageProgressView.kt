/*
 * Assembles a centred vertical column of a state label, a horizontal progress bar and a background
 * button, with a close button pinned to the top end corner, all inside a FrameLayout. Both buttons
 * start hidden; the public setters change the label and their visibility, and subclasses can reach
 * the protected views directly.
 */
package com.ss.android.evvidex.common.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A panel with a state text over a percentage bar, a close button at its corner and a "run in
 * the background" button under the bar; subclasses drive them.
 */
open class PercentageProgressView(context: Context) : FrameLayout(context) {

    protected val tvState: TextView = TextView(context).apply {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        gravity = Gravity.CENTER
    }

    /**
     * max is 100, so progress values read as percentages.
     */
    protected val mPercentageProgressBar: ProgressBar =
        ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }

    protected val tvBackStag: TextView = TextView(context).apply {
        text = "后台下载"
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }

    protected val ibClose: ImageButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        setBackgroundColor(Color.TRANSPARENT)
    }

    /** The centred column holding the state text, the bar and the background button. */
    val mProgressbarLayout: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // 24dp in pixels, such as 72px at density 3, used on every side.
        val pad = (24 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(tvState)
        addView(mPercentageProgressBar, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(tvBackStag)
    }

    /**
     * The column is added first, so the close button, added after, draws over it at the corner.
     */
    init {
        addView(mProgressbarLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(ibClose, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        setCloseVisible(false)
        setBackStagVisible(false)
    }

    fun setStateText(text: String) {
        tvState.text = text
    }

    fun setCloseVisible(visible: Boolean) {
        ibClose.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBackStagVisible(visible: Boolean) {
        tvBackStag.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
