/*
 * Builds a confirm dialog from the message makeFragment stores, with a confirm button that calls
 * the listener and a cancel button that only dismisses, then anchors the window to the bottom
 * edge.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * A confirm question at the bottom of the screen; the listener hears the confirm only.
 */
@PageName("dialog_confirm_bottom")
open class ConfirmBottomDialogFragment : BaseDialogFragment() {

    interface ConfirmBottomDialogListener : BaseDialogListener {
        fun onConfirmClick()
    }

    private var mListener: ConfirmBottomDialogListener? = null

    /**
     * Keeps only a listener of this type; any other listener leaves the current one in place, so a
     * confirm then reaches no one unless one arrived earlier.
     */
    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is ConfirmBottomDialogListener) {
            mListener = listener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
            .setMessage(arguments?.getString(KEY_MESSAGE) ?: "")
            .setPositiveButton("确定") { _, _ -> mListener?.onConfirmClick() }
            .setNegativeButton("取消", null)
            .create()
        // Set on the created dialog's window; the window can be null, and then the default
        // position stays.
        dialog.window?.setGravity(Gravity.BOTTOM)
        return dialog
    }

    companion object {
        private const val KEY_MESSAGE = "message"

        fun makeFragment(message: String?): ConfirmBottomDialogFragment {
            val fragment = ConfirmBottomDialogFragment()
            fragment.arguments = Bundle().apply { putString(KEY_MESSAGE, message) }
            return fragment
        }
    }
}
