/*
 * Builds a one-button alert dialog with a fixed title and message.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * Tells the user that syncing works to Toutiao has been authorized.
 */
@PageName("dialog_bd_open_auth")
class BDOpenAuthDialogFragment : BaseDialogFragment() {

    /**
     * The button has no listener, and the alert dismisses itself when it is tapped.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle("授权成功")
            .setMessage("作品将同步到今日头条")
            .setPositiveButton("知道了", null)
            .create()
    }

    companion object {
        /**
         * Takes no arguments, since the dialog text is fixed.
         */
        fun newInstance(): BDOpenAuthDialogFragment = BDOpenAuthDialogFragment()
    }
}
