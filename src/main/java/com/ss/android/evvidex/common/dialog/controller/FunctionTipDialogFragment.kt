/*
 * Reads a VersionFunctionModel from the arguments, stacks one view per entry of its imageContents
 * in a vertical LinearLayout through FunctionTipViewHolder, and shows them as the body of a titled
 * AlertDialog. The open button appears only when the first entry has a non-empty url, and its tap
 * passes that url to the listener kept by onReceiveDialogListener.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.dialog.view.FunctionTipViewHolder
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.main.model.VersionFunctionModel

/**
 * Shows what is new in this version: the model's pages (image and title, FunctionTipViewHolder)
 * one under another. "Open" hands the first page's link to the listener.
 */
@PageName("dialog_function_tip")
class FunctionTipDialogFragment : BaseDialogFragment() {

    interface VersionTipDialogListener : BaseDialogListener {
        fun onOpenClick(url: String)
    }

    private var mListener: VersionTipDialogListener? = null

    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is VersionTipDialogListener) {
            mListener = listener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val model = arguments?.getSerializable(KEY_MODEL) as? VersionFunctionModel
        // A missing model or list gives no entries, and the dialog then has only its title and
        // close button.
        val pages = model?.imageContents ?: arrayListOf()
        val content = LinearLayout(requireActivity()).apply { orientation = LinearLayout.VERTICAL }
        // Entries are added in list order, so the top one is the entry whose url the open button
        // uses.
        for (page in pages) {
            content.addView(FunctionTipViewHolder.make(page, this).getItemView())
        }
        val builder = AlertDialog.Builder(requireActivity())
            .setTitle("新功能")
            .setView(content)
            .setNegativeButton("知道了", null)
        // Only the first entry is checked; a url on a later entry never adds the button.
        pages.firstOrNull()?.url?.takeIf { it.isNotEmpty() }?.let { url ->
            builder.setPositiveButton("去看看") { _, _ -> mListener?.onOpenClick(url) }
        }
        return builder.create()
    }

    companion object {
        private const val KEY_MODEL = "model"

        fun makeFragment(model: VersionFunctionModel?): FunctionTipDialogFragment {
            val fragment = FunctionTipDialogFragment()
            fragment.arguments = Bundle().apply { putSerializable(KEY_MODEL, model) }
            return fragment
        }
    }
}
