/*
 * Builds an indeterminate ProgressDialog from the message newInstance stores, and lets callers
 * change that message through setMessage while the dialog shows.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import com.ss.android.evvidex.common.fragment.PageName

/**
 * A spinner with a message, for work the user waits on.
 */
@PageName("dialog_progress")
class ProgressDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        return ProgressDialog(activity).apply {
            setMessage(arguments?.getString(KEY_MESSAGE) ?: "")
            isIndeterminate = true
            // A touch outside the dialog never closes it.
            setCanceledOnTouchOutside(false)
        }
    }

    /** Changes the message of the showing dialog. */
    fun setMessage(message: String) {
        // Also stored in the arguments, so a dialog created again from them shows the latest text.
        // When arguments are null only the live dialog changes, and when no dialog exists yet only
        // the arguments do.
        arguments?.putString(KEY_MESSAGE, message)
        @Suppress("DEPRECATION")
        (dialog as? ProgressDialog)?.setMessage(message)
    }

    companion object {
        private const val KEY_MESSAGE = "message"

        @JvmStatic
        fun newInstance(message: String?, cancelable: Boolean): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            val bundle = Bundle()
            BaseDialogFragment.putCancelableParam(bundle, cancelable)
            bundle.putString(KEY_MESSAGE, message)
            fragment.arguments = bundle
            return fragment
        }
    }
}
