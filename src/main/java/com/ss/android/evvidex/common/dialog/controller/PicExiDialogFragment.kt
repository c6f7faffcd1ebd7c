/*
 * Builds a titled dialog whose message is the text makeFragment stores, with one close button. The
 * caller formats the text, and this class only shows it.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * Shows a picture's shooting parameters (EXIF), as the text the caller gives.
 */
@PageName("dialog_pic_exif")
class PicExiDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle("参数")
            .setMessage(arguments?.getString(KEY_EXIF) ?: "")
            .setPositiveButton("关闭", null)
            .create()
    }

    companion object {
        private const val KEY_EXIF = "exif"

        /**
         * A null text is stored as null and shown as an empty message.
         */
        fun makeFragment(exif: String?): PicExiDialogFragment {
            val fragment = PicExiDialogFragment()
            fragment.arguments = Bundle().apply { putString(KEY_EXIF, exif) }
            return fragment
        }
    }
}
