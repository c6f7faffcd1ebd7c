/*
 * Builds a titled one-button notice whose message is the text newInstance stores; a null text
 * shows an empty message.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * Tells the user that the service is under maintenance, with the server's message.
 */
@PageName("dialog_maintain")
class MaintainDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The button has no handler, so a tap only dismisses the dialog and nothing is reported
        // back.
        return AlertDialog.Builder(requireActivity())
            .setTitle("系统维护")
            .setMessage(arguments?.getString(KEY_CONTENT) ?: "")
            .setPositiveButton("知道了", null)
            .create()
    }

    companion object {
        private const val KEY_CONTENT = "content"

        @JvmStatic
        fun newInstance(content: String?): MaintainDialogFragment {
            val fragment = MaintainDialogFragment()
            fragment.arguments = Bundle().apply { putString(KEY_CONTENT, content) }
            return fragment
        }
    }
}
