/*
 * Base dialog fragment that inflates a shared frame with a close icon, lets each subclass add its
 * body to the frame's inner container, and caps the body's width at three quarters of the screen.
 * onCreateView inflates the frame and calls addContentView before the view is returned, then posts
 * a runnable that adjusts the width once layout has measured the body. onViewCreated makes the
 * window background transparent and wires the close icon to dismiss the dialog.
 */
package com.ss.android.evvidex.common.util

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment

abstract class InnerCloseIconDialogFragment: BaseDialogFragment() {

    /**
     * The container is the frame's inner container, looked up by id; the subclass must add its own
     * views to it.
     */
    abstract fun addContentView(inflater: LayoutInflater, container: ViewGroup?)

    /**
     * When true, the body is set to the three-quarter width even if it measured narrower.
     */
    open val mUseMaxWidth: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_inner_close_icon_dialog, container, false)
        addContentView(inflater, view.findViewById(R.id.inner_close_icon_dialog_fl_container))
        // Posted so it runs after the first layout pass, when getMeasuredWidth holds the real
        // size; run at once, it would read 0.
        view.post(object : Runnable {
            override fun run() {
                val bodyContainer = view.findViewById<View>(R.id.inner_close_s_top_space)!!
                // Example: a 1080-pixel-wide screen gives 810, so a body measured at 900 is
                // clamped to 810.
                val bodyWidth = resources.getDisplayMetrics().widthPixels * 3 / 4
                if (bodyContainer.getMeasuredWidth() > bodyWidth || mUseMaxWidth) {
                    val layoutParam = bodyContainer.layoutParams
                    layoutParam.width = bodyWidth
                    bodyContainer.layoutParams = layoutParam
                }
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A ColorDrawable of 0 is fully transparent, so only the inflated frame's own background
        // shows.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        view.findViewById<View>(R.id.inner_close_icon_dialog_iv_close)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Allowing state loss avoids an exception if the click arrives after the host has
                // saved its state.
                dismissAllowingStateLoss()
            }
        })
    }
}
