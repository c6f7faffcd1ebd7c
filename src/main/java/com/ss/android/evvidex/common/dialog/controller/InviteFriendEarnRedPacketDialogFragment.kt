/*
 * Builds a one-button notice from a first-time flag and a RedPacketEntity that newInstance stores:
 * the flag picks the title, and the entity's money, divided by 100, fills the message.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.entity.RedPacketEntity
import com.ss.android.evvidex.common.fragment.PageName

/**
 * Tells the user the red packet (money in fen) earned by inviting a friend.
 */
@PageName("dialog_invite_friend_earn_red_packet")
class InviteFriendEarnRedPacketDialogFragment : BaseDialogFragment() {

    interface OnInviteFriendListener : BaseDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val isFirst = arguments?.getBoolean(KEY_FIRST) ?: false
        val entity = arguments?.getSerializable(KEY_ENTITY) as? RedPacketEntity
        // Money is divided as a float and kept to two decimals, so 1234 becomes 12.34 and a
        // missing entity gives 0.00. String.format uses the default locale, so the decimal
        // separator follows the device.
        val money = String.format("%.2f", (entity?.money ?: 0) / 100f)
        return AlertDialog.Builder(requireActivity())
            .setTitle(if (isFirst) "首次邀请好友红包" else "邀请好友红包")
            .setMessage("恭喜获得 $money 元")
            .setPositiveButton("知道了", null)
            .create()
    }

    companion object {
        private const val KEY_FIRST = "is_first"
        private const val KEY_ENTITY = "entity"

        fun newInstance(isFirst: Boolean, entity: RedPacketEntity?): InviteFriendEarnRedPacketDialogFragment {
            val fragment = InviteFriendEarnRedPacketDialogFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_FIRST, isFirst)
                putSerializable(KEY_ENTITY, entity)
            }
            return fragment
        }
    }
}
