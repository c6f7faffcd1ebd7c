/*
 * Builds a one-button notice whose message is one of two fixed texts, picked by a flag that
 * newInstance stores in the arguments and onCreateDialog reads back. Its listener interface adds
 * no callbacks to BaseDialogListener.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * Invites the user to post today to keep earning red packets; isMinEarn says the user earned
 * the smallest amount so far.
 */
@PageName("dialog_calendar_post_invite")
class CalendarPostInviteDialogFragment : BaseDialogFragment() {

    interface OnCalendarInvitePostDialogListener : BaseDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments or no stored flag the value is false, so the second message shows.
        val isMinEarn = arguments?.getBoolean(KEY_MIN_EARN) ?: false
        return AlertDialog.Builder(requireActivity())
            .setMessage(if (isMinEarn) "今天发布作品，红包金额翻倍" else "今天发布作品，继续领取红包")
            .setPositiveButton("知道了", null)
            .create()
    }

    companion object {
        private const val KEY_MIN_EARN = "is_min_earn"

        /**
         * The flag is the only argument; the button has no handler, so a tap only dismisses the
         * dialog.
         */
        fun newInstance(isMinEarn: Boolean): CalendarPostInviteDialogFragment {
            val fragment = CalendarPostInviteDialogFragment()
            fragment.arguments = Bundle().apply { putBoolean(KEY_MIN_EARN, isMinEarn) }
            return fragment
        }
    }
}
