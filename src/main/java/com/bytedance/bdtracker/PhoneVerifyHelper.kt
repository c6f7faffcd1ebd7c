/*
 * Base for phone-binding screens. It checks phone number and captcha formats locally, sends the
 * captcha SMS, binds the number and runs a 120-second resend countdown. Both requests return the
 * activity as their PageLifecycle. The countdown starts only after the SMS request succeeds.
 * Subclasses react through the open tick, finish and bind-success hooks.
 */
package com.bytedance.bdtracker

import android.os.CountDownTimer
import android.text.TextUtils
import com.kedian.wei.R
import com.ss.android.evvidex.common.base.BaseActivity
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult

open class PhoneVerifyHelper(private val activity: BaseActivity) {
    protected fun bindPhone(code: String, phoneNo: String) {
        TagMarkApi.bindMobile(code, phoneNo, object : SimpleJsonResponseHandler() {
            public override fun lifecycle(): PageLifecycle? {
                return activity
            }

            public override fun success() {
                ToastUtils.show(R.string.tc_bind_success)
                // onBindSuccess runs after finish() has been requested on the activity.
                activity.finish()
                onBindSuccess()
            }
        })
    }

    protected fun sendCaptcha(phoneNo: String) {
        TagMarkApi.requestCaptchaSms(phoneNo, object : SimpleJsonResponseHandler() {
            public override fun lifecycle(): PageLifecycle? {
                return activity
            }

            public override fun success() {
                startCountDown()
                ToastUtils.show(R.string.captcha_sent_please_check)
            }

            // The server's error message is shown as-is and marked handled before the base class
            // sees it.
            override fun errNoFailed(r: ErrNoFailedResult) {
                ToastUtils.show(r.errMsg)
                r.setIsHandled(true)
                super.errNoFailed(r)
            }
        })
    }

    /**
     * Passes only strings of exactly 11 characters that all satisfy Character.isDigit, which also
     * accepts non-ASCII digits. For example, "0123456789" (10 characters) fails with the format
     * toast, and an empty string gets the input prompt instead. With showTips false, no toast is
     * shown.
     */
    protected fun checkPhoneNumber(phoneNo: String, showTips: Boolean = true): Boolean {
        if (TextUtils.isEmpty(phoneNo)) {
            if(showTips){
                ToastUtils.show(R.string.please_input_phone_number)
            }
            return false
        }
        if (phoneNo.length == 11) {
            var legal = true
            for (i in 0 until phoneNo.length) {
                if (!Character.isDigit(phoneNo[i])) {
                    legal = false
                    break
                }
            }

            if (legal) {
                return true
            }
        }
        if(showTips){
            ToastUtils.show(R.string.phone_number_format_error)
        }
        return false
    }

    /**
     * Same rule as checkPhoneNumber, but for exactly six digits and with its own toasts.
     */
    protected fun checkCode(code: String, showTips: Boolean = true): Boolean {
        if (TextUtils.isEmpty(code)) {
            if(showTips){
                ToastUtils.show(R.string.please_input_captcha_code)
            }
            return false
        }

        if (code.length == 6) {
            var legal = true
            for (i in 0 until code.length) {
                if (!Character.isDigit(code[i])) {
                    legal = false
                    break
                }
            }

            if (legal) {
                return true
            }
        }

        if(showTips){
            ToastUtils.show(R.string.captcha_code_format_error)
        }
        return false
    }

    /**
     * Counts 120 s in 1 s steps and forwards each tick's remaining milliseconds, and the finish,
     * to the overridable hooks of this helper.
     */
    inner class CaptchaCountDownTimer : CountDownTimer(120000, 1000) {

        public override fun onFinish() {
            onCountDownFinish()
        }

        public override fun onTick(millisUntilFinished: Long) {
            onCountDownTick(millisUntilFinished)
        }
    }

    private var timer: CaptchaCountDownTimer? = null

    protected fun startCountDown() {
        // Cancels any running timer first, so a second send restarts from 120 s instead of leaving
        // two timers driving the hooks.
        timer?.cancel()
        timer = CaptchaCountDownTimer()
        timer!!.start()
    }

    /**
     * Nothing else in this class cancels the timer, so its hooks keep firing until it finishes
     * unless this is called.
     */
    fun cancelCountDown(){
        timer?.cancel()
    }

    protected open fun onCountDownTick(millisUntilFinished: Long) {

    }

    protected open fun onBindSuccess(){

    }

    protected open fun onCountDownFinish() {

    }
}
