/*
 * Collects the verification code that confirms a change of the account's phone number, then
 * submits it together with the new number. newIntent puts the number into the extras, and
 * initViews reads it back and wires up the views. A tap on confirm runs checkCaptchaInput and then
 * submitCaptcha, which calls rebindByCaptcha. On success the new number is posted on the default
 * EventBus and the page closes. On an error-number failure the server message is shown on the code
 * field and the page stays open.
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
import com.bytedance.bdtracker.StringWrapper
import com.bytedance.bdtracker.AccountApi
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.setting.model.CheckCaptchaResultModel
import de.greenrobot.event.EventBus
import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.result.ErrNoFailedResult
import rx.functions.Action1

class CheckCaptchaActivity : BaseSwipeActivity() {
    /**
     * Set once in initViews and read later by the tip text and by the success handler.
     */
    private lateinit var newPhone: String
    private lateinit var confirmButton: Button
    private lateinit var captchaEdit: EditText
    private lateinit var newPhoneTip: TextView
    private lateinit var backText: TextView

    companion object {
        @JvmStatic
        fun newIntent(activity: Activity, newPhone: String): Intent {
            val intent = Intent(activity, CheckCaptchaActivity::class.java).also {
                it.putExtra("phone", newPhone)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        initViews()
    }

    override fun firstLoad() {
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_check_captcha
    }

    private fun initViews() {
        // Must be started through newIntent: the "phone" key has to match the one written there;
        // without it the page finishes.
        newPhone = intent.getStringExtra("phone") ?: return finish()
        confirmButton = findViewById(R.id.btn_confirm)
        captchaEdit = findViewById(R.id.edt_captcha)
        newPhoneTip = findViewById(R.id.new_phone_tip_txt)
        backText = findViewById(R.id.left_btn)
        backText.noDoubleClick(Action1<Void> {
            finish()
            // Called right after finish so that the closing page uses the right-side exit
            // animation.
            overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right)
        })
        // The tip shows the number the code was sent to, taken from the intent extra.
        newPhoneTip.text = "系统已发送验证码到${newPhone}"
        captchaEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled whenever the raw text is non-empty, so input of only
                // spaces still enables it; checkCaptchaInput trims and catches that case with a
                // toast.
                confirmButton.isEnabled = !TextUtils.isEmpty(s)
            }

        })
        confirmButton.setOnClickListener {
            if (checkCaptchaInput()) {
                // Only the trimmed text is sent, so " 1234 " is submitted as "1234".
                submitCaptcha(captchaEdit.text.toString().trim())
            }
        }
    }

    private fun checkCaptchaInput(): Boolean {
        val inputCaptcha = captchaEdit.text.toString().trim()
        if (TextUtils.isEmpty(inputCaptcha)) {
            ToastUtils.show("请输入验证码")
            return false
        }
        return true
    }

    private fun submitCaptcha(inputCaptcha: String) {
        AccountApi.rebindByCaptcha(newPhone, inputCaptcha, object : JsonResponseHandler<CheckCaptchaResultModel>() {
            // The activity itself is handed to the request as its PageLifecycle.
            override fun lifecycle(): PageLifecycle? {
                return this@CheckCaptchaActivity
            }

            override fun success(data: CheckCaptchaResultModel) {
                onCaptchaSuccess(data)
            }

            private fun onCaptchaSuccess(data: CheckCaptchaResultModel) {
                ToastUtils.show("您已成功修改手机号")
                var value = StringWrapper(newPhone)
                // Subscribers receive the new number wrapped in a StringWrapper, and it is posted
                // before the page finishes.
                EventBus.getDefault().post(value)
                finish()
            }

            override fun errNoFailed(result: ErrNoFailedResult) {
                // Sets the server message as the field's error, so it appears on the code input
                // rather than only as a toast.
                captchaEdit.error = result.errMsg
                // The result is marked handled before the superclass handler runs.
                result.setIsHandled(true)
                super.errNoFailed(result)
            }

        })
    }
}
