/*
 * Shows a reward summary header by inflating its layout into itself and caching the text views
 * found there. bindModel reads the rewards part of a profile model and writes the total, balance
 * and today's earnings. Each amount is treated as hundredths and formatted with two decimals, and
 * a missing value shows as 0.00.
 */
package com.ss.android.evvidex.mine.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.mine.model.ProfileResultModel
import platform.android.extension.findViewByIdCompat
import java.util.Locale

class MyRewardHeaderView(context: Context) : FrameLayout(context) {
    init {
        // The layout must be attached before findViews runs, because the lookups search this
        // view's children. The lateinit fields declared below have no initializers, so they keep
        // what findViews assigns here.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_my_reward_header, this)
        findViews()
    }

    private lateinit var tvTotalAmountDesc: TextView // 头部返利总额描述
    private lateinit var tvTotalAmount: TextView // 返利总额
    private lateinit var tvMyRewardResAmount: TextView // 当前余额
    private lateinit var tvMyRewardEarningsToday: TextView // 今日收益

    private fun findViews() {
        tvTotalAmountDesc = findViewByIdCompat(R.id.tv_total_amount_desc) as TextView
        tvTotalAmount = findViewByIdCompat(R.id.tv_total_amount) as TextView
        tvMyRewardResAmount = findViewByIdCompat(R.id.tv_my_reward_res_amount) as TextView
        tvMyRewardEarningsToday = findViewByIdCompat(R.id.tv_my_reward_earnings_today) as TextView
    }

    @SuppressLint("SetTextI18n")
    fun bindModel(model: ProfileResultModel) {
        val rewardsModel = model.rewards
        // A null rewards object or a null rewardMoney both fall back to 0.0.
        val rewardAllAmount = rewardsModel?.rewardMoney?.toDouble() ?: 0.0 // 总共返利总额
        // For example, 12345 becomes "123.45". Locale.ENGLISH keeps a dot as the decimal separator
        // whatever the device locale is.
        tvTotalAmount.text = String.format(Locale.ENGLISH, "%.2f", rewardAllAmount / 100) // 返利总额
        //当前余额
        val balanceAmount = rewardsModel?.balance?.toDouble() ?: 0.0
        tvMyRewardResAmount.text = String.format(Locale.ENGLISH, "%.2f", balanceAmount / 100)
        //今日收益
        val todayRewardAmount = rewardsModel?.todayRewardMoney?.toDouble() ?: 0.0
        tvMyRewardEarningsToday.text = String.format(Locale.ENGLISH, "%.2f", todayRewardAmount / 100) // 今日收益
    }
}
