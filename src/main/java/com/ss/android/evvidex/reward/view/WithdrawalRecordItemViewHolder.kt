/*
 * Draws one withdrawal record row. The holder builds its view through the base class factory and
 * looks up its four text views in init. On each bind it formats the date, hides the failure
 * reason, and then fills in either a withdrawal title with a coloured status or an
 * activity-earnings title with the status hidden.
 */
package com.ss.android.evvidex.reward.view

import android.view.View
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.annotation.LayoutResource
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.common.util.DateTimeUtils
import com.ss.android.evvidex.reward.model.WithdrawalRecordModel

import kotlin.jvm.JvmStatic

import platform.android.extension.findColor
import platform.android.extension.findViewByIdCompat

@LayoutResource(value = R.layout.widget_withdrawal_record_item_view)
class WithdrawalRecordItemViewHolder(itemView: View) : BaseViewHolder<WithdrawalRecordModel>(itemView) {
    companion object {
        @JvmStatic
        fun make(): WithdrawalRecordItemViewHolder {
            val view = BaseViewHolder.makeView(WithdrawalRecordItemViewHolder::class.java)
            return WithdrawalRecordItemViewHolder(view)
        }
    }

    /**
     * These are lateinit, so reading any of them before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: TextView
    private lateinit var tvFailedReason: TextView
    private lateinit var tvDate: TextView
    private lateinit var tvStatus: TextView

    private fun assignViews() {
        tvTitle = itemView.findViewByIdCompat(R.id.tv_title) as TextView
        tvFailedReason = itemView.findViewByIdCompat(R.id.tv_failed_reason) as TextView
        tvDate = itemView.findViewByIdCompat(R.id.tv_date) as TextView
        tvStatus = itemView.findViewByIdCompat(R.id.tv_status) as TextView
    }

    override fun init() {
        assignViews()
    }

    override fun updateWithItem(item: WithdrawalRecordModel) {
        val createdAt = item.createdAt
        // DateTimeUtils parses the raw createdAt value, and the row shows only the
        // pretty-formatted result.
        val date = DateTimeUtils.parse(createdAt)
        tvDate.text = DateTimeUtils.formatPretty(date)

        // Holders are recycled, so this is reset on every bind; nothing in this class makes it
        // visible again.
        tvFailedReason.visibility = View.GONE

        // isWithdrawType picks the branch: withdrawals get the full title and a status, and any
        // other record is drawn as an auto pay row.
        if (item.isWithdrawType()) {
            updateWithDrawItem(item)
        } else {
            updateAutoPayItem(item)
        }
    }

    private fun updateAutoPayItem(item: WithdrawalRecordModel) {
        // creditedAmount / 100.0 gives a Double, so a value of 500 shows as 5.0 inside the title.
        tvTitle.text = "参加活动获得" + item.creditedAmount / 100.0 + "元"
        // Auto pay rows show no status, so the label is hidden here.
        tvStatus.visibility = View.GONE
    }

    private fun updateWithDrawItem(item: WithdrawalRecordModel) {
        // A value of 1250 becomes 12.5; creditedAmount and feeAmount are scaled the same way in
        // the title below.
        val amount = item.amount / 100.0
        // Only the status "done" shows the credited amount and fee; every other status shows just
        // the requested amount. If weixin is null, the name slot shows the text null.
        tvTitle.text =
                if (item.status == "done")
                    "提现了${amount}元，微信 (${item.weixin?.name}) 实际到账${item.creditedAmount / 100.0}元，手续费${item.feeAmount / 100.0}元"
                else
                    "向 微信 (${item.weixin?.name}) 提现${amount}元"

        // Set back to visible because an auto pay bind on the same recycled holder may have hidden
        // it.
        tvStatus.visibility = View.VISIBLE
        // Only these three statuses set a colour and text; any other value leaves what the view
        // last showed.
        when (item.status) {
            "done" -> {
                tvStatus.setTextColor(itemView.findColor(R.color.green_1))
                tvStatus.setText(R.string.withdrawal_record_status_done)
            }
            "pending" -> {
                tvStatus.setTextColor(itemView.findColor(R.color.sezhi_5))
                tvStatus.setText(R.string.withdrawal_record_status_pending)
            }
            "failed" -> {
                tvStatus.setTextColor(itemView.findColor(R.color.hongse_1))
                tvStatus.setText(R.string.withdrawal_record_status_failed)
            }
        }
    }
}
