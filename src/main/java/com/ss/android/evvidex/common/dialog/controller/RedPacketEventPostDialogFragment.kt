/*
 * Builds a result dialog from a first-time flag and a RedPacketEntity that newInstance stores. The
 * flag picks the title, the entity's money divided by 100 fills the message, and both buttons
 * report to the listener kept by onReceiveDialogListener.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.entity.RedPacketEntity
import com.ss.android.evvidex.common.fragment.PageName

/**
 * Tells the user the red packet a post to an event earned (money in fen) and offers more
 * events.
 */
@PageName("dialog_red_packet_event_post")
class RedPacketEventPostDialogFragment : BaseDialogFragment() {

    interface OnRedPacketEventPostDialogListener : BaseDialogListener {
        fun onCancelClicked()

        fun onMoreEventClicked(redPacketEntity: RedPacketEntity?)
    }

    /**
     * Null until a listener of this type arrives; taps before then still close the dialog but call
     * nothing.
     */
    private var mListener: OnRedPacketEventPostDialogListener? = null

    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is OnRedPacketEventPostDialogListener) {
            mListener = listener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val isFirst = arguments?.getBoolean(KEY_FIRST) ?: false
        val entity = arguments?.getSerializable(KEY_ENTITY) as? RedPacketEntity
        // Divided as a float and kept to two decimals, so 50 becomes 0.50 and a missing entity
        // gives 0.00.
        val money = String.format("%.2f", (entity?.money ?: 0) / 100f)
        // The more-events button hands back the same entity read from the arguments, which may be
        // null. The close button also calls onCancelClicked besides closing.
        return AlertDialog.Builder(requireActivity())
            .setTitle(if (isFirst) "首次参与活动红包" else "活动红包")
            .setMessage("恭喜获得 $money 元")
            .setPositiveButton("更多活动") { _, _ -> mListener?.onMoreEventClicked(entity) }
            .setNegativeButton("关闭") { _, _ -> mListener?.onCancelClicked() }
            .create()
    }

    companion object {
        private const val KEY_FIRST = "is_first"
        private const val KEY_ENTITY = "entity"

        fun newInstance(isFirst: Boolean, entity: RedPacketEntity?): RedPacketEventPostDialogFragment {
            val fragment = RedPacketEventPostDialogFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_FIRST, isFirst)
                putSerializable(KEY_ENTITY, entity)
            }
            return fragment
        }
    }
}
