/*
 * Builds a one-button notice whose message is one of two fixed texts, picked by the flag
 * newInstance stores. Its listener interface adds no callbacks to BaseDialogListener.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * Invites a user who has not posted yet to post and earn a red packet; isNewDes picks the newer
 * wording.
 */
@PageName("dialog_no_post_red_packet_invite")
class NoPostRedPacketInviteDialogFragment : BaseDialogFragment() {

    interface OnNoPostRedPacketDialogListener : BaseDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments read as false, so the second text shows.
        val isNewDes = arguments?.getBoolean(KEY_NEW_DES) ?: false
        return AlertDialog.Builder(requireActivity())
            .setMessage(if (isNewDes) "发布第一张作品，领取现金红包" else "发布作品即可领取红包")
            .setPositiveButton("知道了", null)
            .create()
    }

    companion object {
        private const val KEY_NEW_DES = "is_new_des"

        /**
         * The flag is the only argument; the button has no handler and only dismisses.
         */
        fun newInstance(isNewDes: Boolean): NoPostRedPacketInviteDialogFragment {
            val fragment = NoPostRedPacketInviteDialogFragment()
            fragment.arguments = Bundle().apply { putBoolean(KEY_NEW_DES, isNewDes) }
            return fragment
        }
    }
}
