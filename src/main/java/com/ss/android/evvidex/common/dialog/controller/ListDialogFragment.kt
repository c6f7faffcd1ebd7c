/*
 * Shows the string array that newInstance stores as AlertDialog items and forwards each tap to the
 * listener, which is itself a DialogInterface.OnClickListener. newInstance also stores the
 * cancelable flag through BaseDialogFragment.putCancelableParam.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * A plain list of texts; the listener gets the position that was tapped.
 */
@PageName("dialog_list")
class ListDialogFragment : BaseDialogFragment() {

    /**
     * Reuses the platform click callback, so the listener gets the dialog and the tapped index.
     */
    interface ListDialogListener : DialogInterface.OnClickListener, BaseDialogListener

    private var mListener: ListDialogListener? = null

    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is ListDialogListener) {
            mListener = listener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null array given to newInstance is stored as null and read here as an empty list.
        val items = arguments?.getStringArray(KEY_ITEMS) ?: arrayOf()
        return AlertDialog.Builder(requireActivity())
            .setItems(items) { dialog, which -> mListener?.onClick(dialog, which) }
            .create()
    }

    companion object {
        private const val KEY_ITEMS = "items"

        @JvmStatic
        fun newInstance(items: Array<String>?, cancelable: Boolean): ListDialogFragment {
            val fragment = ListDialogFragment()
            val bundle = Bundle()
            BaseDialogFragment.putCancelableParam(bundle, cancelable)
            bundle.putStringArray(KEY_ITEMS, items)
            fragment.arguments = bundle
            return fragment
        }
    }
}
