/*
 * Takes a password and submits it with AccountApi.resetPassword for the phone number passed in the
 * intent, and the flow code decides what happens afterwards. createIntent packs the phone and a
 * "from" code, and initViews reads them back, closing the screen when the code is missing. On
 * success in the bind-phone flow, the number is posted on EventBus inside a StringWrapper and the
 * screen closes. Any other code clears the account, closes every activity except the splash
 * screen, and restarts at SplashActivity.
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
import com.bytedance.bdtracker.AppUtils
import com.bytedance.bdtracker.StringWrapper
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.splash.controller.SplashActivity
import de.greenrobot.event.EventBus
import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import rx.functions.Action1

@PageName("page_pwd_alter")
class SetPasswordActivity : BaseSwipeActivity() {
    private lateinit var mobilePhone: String
    private lateinit var passwordEdt: EditText
    private lateinit var confirmButton: Button
    private lateinit var backText: TextView
    private var from: Int = -1

    override fun firstLoad() {

    }

    override fun getViewLayout(): Int {
        return R.layout.activity_set_password
    }

    override fun onCreate(savedBundle: Bundle?) {
        super.onCreate(savedBundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        initViews()
    }

    private fun initViews() {

        // A missing phone extra falls back to an empty string rather than closing the screen, so
        // only the from code decides whether the screen stays open.
        mobilePhone = intent.getStringExtra(PHONE) ?: ""
        from = intent.getIntExtra(KEY_FROM, -1)

        // finish() does not return from initViews, so the views below are still looked up and
        // wired while the activity closes.
        if (from == -1) {
            finish()
        }

        confirmButton = findViewById(R.id.btn_confirm)
        passwordEdt = findViewById(R.id.edt_password)
        backText = findViewById(R.id.left_btn)

        backText.noDoubleClick(Action1 {
            finish()
            overridePendingTransition(getCompatInAnimResId(true), R.anim.out_from_right)
        })

        confirmButton.noDoubleClick(Action1 {
            if(isPasswordValid()) {
                submitPassword(mobilePhone, passwordEdt.text.toString())
            }
        })

        passwordEdt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button only tracks non-empty text; a password made only of spaces still
                // enables it and is rejected in isPasswordValid.
                confirmButton.isEnabled = !TextUtils.isEmpty(s)
            }
        })

    }

    private fun isPasswordValid(): Boolean {


        val password = passwordEdt.text

        // Both empty and whitespace-only input are refused, for example "   " trims to "". The
        // trim is only used for this test, so a password such as " abc " is submitted with its
        // spaces.
        if (TextUtils.isEmpty(password) || "" == password.trim().toString()) {
            ToastUtils.show("请输入密码")
            return false
        }
        return true
    }

    private fun submitPassword(mobilePhone: String, password: String) {
        // The entered password is passed as both of the two password arguments.
        AccountApi.resetPassword(mobilePhone, password, password, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? = this@SetPasswordActivity

            override fun success() {
                // Only the value of fromBindPhone (2) takes this branch. fromChangePassword (1)
                // and any other code, such as 5, take the logout branch.
                if (from == fromBindPhone) {
                    EventBus.getDefault().post(StringWrapper(mobilePhone))
                    ToastUtils.show("您已成功绑定手机号")
                    finish()
                    finishTransition()
                } else {
                    ToastUtils.show("您已成功修改密码，请重新登录")
                    // The stored account is cleared before the other activities close and the
                    // splash screen starts, so the restarted flow asks the user to log in again.
                    AccountManager.clear()
                    AppUtils.finishAllExceptSplash()
                    SplashActivity.start(this@SetPasswordActivity, pageName)
                }
            }

            // The server message is shown as an error on the password field rather than as a
            // toast. The result is marked handled before the base handler sees it.
            override fun errNoFailed(result: ErrNoFailedResult) {
                passwordEdt.error = result.errMsg
                result.setIsHandled(true)
                super.errNoFailed(result)
            }
        })
    }

    companion object {

        private const val PHONE = "phone"
        private const val KEY_FROM = "from"

        // Values passed as "from" to tell which flow opened this screen
        var fromChangePassword = 1
            private set
        /**
         * The private setters stop code outside the companion from changing the codes. The -1 that
         * initViews uses for a missing code matches neither of them.
         */
        var fromBindPhone = 2
            private set

        /**
         * The extras are written under the same PHONE and KEY_FROM keys that initViews reads. from
         * should be fromChangePassword or fromBindPhone.
         */
        @JvmStatic
        fun createIntent(activity: Activity, phone: String, from: Int): Intent {
            val intent = Intent(activity, SetPasswordActivity::class.java)
            intent.putExtra(PHONE, phone)
            intent.putExtra(KEY_FROM, from)
            return intent
        }
    }
}
