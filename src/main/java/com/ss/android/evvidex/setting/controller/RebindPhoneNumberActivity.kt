/*
 * Collects the user's current and new phone numbers and checks the current one against the number
 * passed in the launching intent. It checks the new one against an 11-digit format, then requests
 * a verification code for it through AccountApi.sendCaptcha. newIntent stores the number under the
 * PHONE extra, and initViews reads it back and closes the screen if it is absent. A successful
 * request hands the new number to CheckCaptchaActivity and finishes this screen; a server error is
 * shown as a toast.
 */
package com.ss.android.evvidex.setting.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.bytedance.bdtracker.AccountApi
import com.bytedance.bdtracker.CaptchaResult
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.util.Utils
import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import rx.functions.Action1

class RebindPhoneNumberActivity : BaseSwipeActivity() {
    private lateinit var originPhone: String
    private lateinit var newPhoneEdt: EditText
    private lateinit var confirmButton: Button
    private lateinit var originPhoneEdt: EditText
    private lateinit var leftTv: TextView

    override fun firstLoad() {

    }

    override fun getViewLayout(): Int {
        return R.layout.activity_rebind_phone_number
    }

    override fun onCreate(savedBundle: Bundle?) {
        super.onCreate(savedBundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        initViews()
    }

    private fun initViews() {

        // finish() returns Unit, so the elvis branch leaves initViews before any view lookup or
        // listener setup, and the other lateinit view fields stay unassigned on that path.
        originPhone = intent.getStringExtra(PHONE) ?: return finish()

        confirmButton = findViewById(R.id.btn_confirm)
        originPhoneEdt = findViewById(R.id.edt_origin_phone)
        newPhoneEdt = findViewById(R.id.edt_new_phone)
        leftTv = findViewById(R.id.left_btn)
        // Back hides the keyboard, then finishes, then sets the exit animation;
        // overridePendingTransition applies to the transition started by the finish() just before
        // it.
        leftTv.noDoubleClick(Action1 {
            Utils.hideKeyBoard(this@RebindPhoneNumberActivity, 0)
            finish()
            overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right)
        })

        // A code is only requested when every check in isInputValid passes, and it is sent for the
        // text of the new-number field at the moment of the click.
        confirmButton.noDoubleClick(Action1 {
            if(isInputValid()) {
                sendVerifyCode(newPhoneEdt.text.toString())
            }
        })

        newPhoneEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The confirm button tracks whether the new-number field holds any text at all, so
                // deleting the last character disables it again; format checks are left to
                // isInputValid.
                confirmButton.isEnabled = !TextUtils.isEmpty(s)
            }
        })
    }


    /**
     * Checks run in order and the first failure shows a toast and returns false. The blank checks
     * trim, but the match against originPhone compares the untrimmed text exactly, so a trailing
     * space fails it. For the new number, "1380013800" (10 chars) fails the length test and
     * "1380013800a" (11 chars) fails the digit test.
     */
    private fun isInputValid(): Boolean {

        val originPhoneStr = originPhoneEdt.text.toString()
        val newPhoneStr = newPhoneEdt.text.toString()

        if (TextUtils.isEmpty(originPhoneStr.trim())) {
            ToastUtils.show("请输入原手机号")
            return false
        } else if (!TextUtils.equals(originPhoneStr, originPhone)) {
            ToastUtils.show("原手机号不正确")
            return false
        }


        if (TextUtils.isEmpty(newPhoneStr.trim())) {
            ToastUtils.show("请输入新手机号")
            return false
        }

        if (newPhoneStr.length != 11 || !newPhoneStr.all{
            Character.isDigit(it)
        }) {
            ToastUtils.show("新手机号码格式不正确")
            return false
        }

        return true
    }


    private fun sendVerifyCode(phoneNumber: String) {
        AccountApi.sendCaptcha(phoneNumber, object : JsonResponseHandler<CaptchaResult>() {

            override fun lifecycle(): PageLifecycle? = this@RebindPhoneNumberActivity

            override fun success(data: CaptchaResult) {
                LogUtil.i("发送验证码成功")
                // The number the code was sent to is passed on, not the field's current text. Finishing
                // keeps back navigation from the captcha screen from returning here.
                startActivity(CheckCaptchaActivity.newIntent(this@RebindPhoneNumberActivity, phoneNumber))
                finish()
            }

            // The server's errMsg is shown as a toast, and the result is marked handled before
            // being passed to the base handler.
            override fun errNoFailed(result: ErrNoFailedResult) {
                ToastUtils.show(result.errMsg)
                result.setIsHandled(true)
                super.errNoFailed(result)
            }
        })
    }

    companion object {

        private const val PHONE = "phone"

        /**
         * The extra is written under the same PHONE key that initViews reads, so this is the way
         * to open the screen with a number.
         */
        @JvmStatic
        fun newIntent(activity: Activity, phone: String): Intent {
            val intent = Intent(activity, RebindPhoneNumberActivity::class.java)
            intent.putExtra(PHONE, phone)
            return intent
        }
    }
}
