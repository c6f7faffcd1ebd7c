package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * A closed red packet from its sender, with the open button 开. Once opened, the host shows what
 * was inside through showRedPacketLayout.
 */
@PageName("dialog_open_red_packet")
class OpenRedPacketDialogFragment : BaseDialogFragment() {

    interface OpenRedPacketDialogListener : BaseDialogListener {
        fun onOpenClicked()

        fun onDismiss()
    }

    private var mListener: OpenRedPacketDialogListener? = null

    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is OpenRedPacketDialogListener) {
            mListener = listener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
            // The sender's name heads the packet, its id where it has no name.
            .setTitle(arguments?.getString(KEY_SENDER_NAME)?.takeIf { it.isNotEmpty() } ?: arguments?.getString(KEY_SENDER_ID) ?: "")
            .setMessage("")
            .setPositiveButton("开") { _, _ -> }
            .create()
        dialog.setOnShowListener {
            // The open button stays up: the dialog closes only when the user dismisses it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener { mListener?.onOpenClicked() }
        }
        return dialog
    }

    /** Shows the opened red packet: its title and what it held. */
    fun showRedPacketLayout(title: String?, content: String?) {
        val alert = dialog as? AlertDialog ?: return
        alert.setTitle(title ?: "")
        alert.setMessage(content ?: "")
        alert.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
            text = "知道了"
            setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.onDismiss()
    }

    companion object {
        private const val KEY_SENDER_ID = "sender_id"
        private const val KEY_SENDER_NAME = "sender_name"

        /** DialogFactory hands on what MainPopupManager gives: the sender's user id and name. */
        @JvmStatic
        fun newInstance(senderId: String?, senderName: String?): OpenRedPacketDialogFragment {
            val fragment = OpenRedPacketDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_SENDER_ID, senderId)
                putString(KEY_SENDER_NAME, senderName)
            }
            return fragment
        }
    }
}
