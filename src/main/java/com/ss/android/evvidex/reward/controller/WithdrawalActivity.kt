/*
 * Lets the user ask for an SMS code and then submit a withdrawal, both for the amount typed in
 * yuan. Each button reads the amount field afresh through amountInFen, so the code request and the
 * submission each send what the field holds at the moment of the tap. Each response handler names
 * this activity as its PageLifecycle.
 */
package com.ss.android.evvidex.reward.controller

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.bytedance.bdtracker.RewardWithdrawalApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.reward.model.WithdrawalResultModel
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler

/**
 * Withdraws reward money to the bound WeChat account: the amount in yuan is asked first, an SMS
 * code is requested for it, and the withdrawal is sent with that code. Amounts go to the server in
 * hundredths.
 */
class WithdrawalActivity : BaseSwipeActivity() {

    private lateinit var etAmount: EditText
    private lateinit var etCode: EditText

    override fun getViewLayout(): Int = R.layout.activity_withdrawal

    override fun firstLoad() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        etAmount = findViewById(R.id.et_withdrawal_amount)
        etCode = findViewById(R.id.et_withdrawal_code)
        findViewById<android.view.View>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.btn_withdrawal_code).setOnClickListener { requestCode() }
        findViewById<Button>(R.id.btn_withdrawal_submit).setOnClickListener { submit() }
    }

    /** The amount typed, in hundredths of a yuan; 0 when it is missing or not a number. */
    private fun amountInFen(): Int {
        val yuan = etAmount.text.toString().trim().toDoubleOrNull() ?: return 0
        // Rounds instead of truncating, because the double product can fall just short: 0.29 yuan
        // times 100 is 28.999999999999996, which rounds to 29. Math.round gives a Long here,
        // narrowed to Int.
        return Math.round(yuan * 100).toInt()
    }

    private fun requestCode() {
        val amount = amountInFen()
        // Zero covers a blank or non-numeric field and amounts under half a fen, such as 0.004;
        // negative input such as -5 is rejected too.
        if (amount <= 0) {
            ToastUtils.show(getString(R.string.withdrawal_amount_hint))
            return
        }
        RewardWithdrawalApi.requestWithdrawalSms(amount, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? = this@WithdrawalActivity

            override fun success() {
                ToastUtils.show(getString(R.string.captcha_sent_please_check))
            }
        })
    }

    private fun submit() {
        val amount = amountInFen()
        val code = etCode.text.toString().trim()
        // Both the amount and the code must be present, and one hint covers either gap.
        if (amount <= 0 || TextUtils.isEmpty(code)) {
            ToastUtils.show(getString(R.string.please_input_captcha_code))
            return
        }
        RewardWithdrawalApi.postWithdrawal(amount, code, object : JsonResponseHandler<WithdrawalResultModel>() {
            override fun lifecycle(): PageLifecycle? = this@WithdrawalActivity

            override fun success(data: WithdrawalResultModel) {
                ToastUtils.show(getString(R.string.withdrawal_submitted))
                // The page closes only after the server accepts; this handler adds nothing of its
                // own on failure, so the typed values stay for another try.
                finish()
            }
        })
    }
}
