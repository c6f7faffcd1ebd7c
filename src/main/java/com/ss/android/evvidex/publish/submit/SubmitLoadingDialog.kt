/*
 * Shows a dialog that the user cannot dismiss, with a spinner and a percentage label built in
 * code. The percentage is kept in a field, so setProgress can be called before the dialog has
 * built its views: onCreateDialog starts the label from the stored value, and later calls update
 * the label directly.
 */
package com.ss.android.evvidex.publish.submit

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction

/**
 * The progress dialog shown while a beat video is made and uploaded: a spinner and the percentage.
 */
class SubmitLoadingDialog : DialogFragment() {

    private var progressView: TextView? = null
    private var progress = 0

    init {
        // Set in the constructor, so back presses and taps outside cannot close the dialog.
        isCancelable = false
    }

    /** Adds the dialog to the transaction; the caller commits it. */
    fun showDialog(ft: FragmentTransaction, tag: String?) {
        ft.add(this, tag)
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        // The label is null until onCreateDialog has run, so only the field changes; for example,
        // setProgress(40) before showing makes the label start at 40%.
        progressView?.text = "$progress%"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val body = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Converts 24 dp to pixels; at density 3.0 this gives 72 px on each side.
            val padding = (24 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            addView(ProgressBar(context))
        }
        progressView = TextView(context).apply {
            gravity = Gravity.CENTER
            text = "$progress%"
        }
        body.addView(progressView)
        return Dialog(context).apply { setContentView(body) }
    }
}
