/*
 * Drives one phone-and-code form inside a LoginUIView, with the mode chosen by its type:
 * dynamic-password login, TYPE_WITHDRAW, TYPE_BIND_THIRD_PART with a password, and modifying or
 * resetting a password. bindView must run first, because it looks up every view, sets titles,
 * hints and visibility by mode, and attaches all listeners. Text edits and PhoneVerifyHelper
 * countdown events feed updateButtonsState, which enables the code-request and finish buttons. The
 * code-request button runs requestCode, which calls AccountApi and starts the countdown on
 * success. The finish button runs submit, which validates the input and dispatches one AccountApi
 * call per mode; results leave through callback, loginCallback, an EventBus post, a new activity
 * or by finishing mActivity.
 */
package com.bytedance.bdtracker

import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.kedian.wei.R
import com.ss.android.evvidex.account.view.LoginUIView
import com.ss.android.evvidex.account.view.UserAgreementView
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.entity.LoginEntity
import com.ss.android.evvidex.common.helper.SimpleTextWatcher
import com.ss.android.evvidex.common.util.AppUtil
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.Utils
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils
import com.ss.android.evvidex.setting.controller.SetPasswordActivity
import com.ss.android.evvidex.splash.controller.SplashActivity
import de.greenrobot.event.EventBus
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import rx.functions.Action1

/**
 * The lateinit views below are assigned only by findViews during bindView, so any member that
 * touches them earlier throws UninitializedPropertyAccessException; onCountDownTick and
 * onCountDownFinish override the PhoneVerifyHelper countdown.
 */
class LoginPhoneView(private val mActivity: BaseActivity) : PhoneVerifyHelper(mActivity) {

    private lateinit var tvTitle: TextView
    private lateinit var tvBack: TextView

    private lateinit var etPhoneNumber: EditText
    private lateinit var ivClearPhoneNumber: ImageView

    private lateinit var etInputCode: EditText
    private lateinit var tvInputCodeResend: TextView

    private lateinit var btnFinish: Button

    private lateinit var tvHasQuestion: TextView

    private lateinit var passwordLayout: View
    private lateinit var identifyLayout: View
    private lateinit var hintBelowPassword: View
    private lateinit var passwordEdit: EditText
    private lateinit var userAgreementView: UserAgreementView
    private lateinit var loginUIView: LoginUIView

    /**
     * Set to true at the start of bindView and never reset, so callers can tell whether the views
     * are wired.
     */
    var isBound = false
        private set

    /**
     * Stays -1 until bindView stores the type; an unmatched value gets the bind_mobile title, and
     * requestCode and submit then do nothing.
     */
    private var mode: Int = -1
    /**
     * Holds the real number only in TYPE_MODIFY_PASSWORD, where the field shows a masked copy;
     * every other mode reads etPhoneNumber instead.
     */
    private var phoneNumber: String = ""
    /**
     * 0 before any countdown, 1 while it ticks and 2 after it ends; only 1 keeps the resend button
     * disabled in updateButtonsState.
     */
    private var resendState: Int = 0
    /**
     * Called with the current mode whenever the phone field is clicked or gains focus.
     */
    var callback: Action1<Int>? = null
    /**
     * Receives the LoginEntity, with isLogin already set to true, after a dynamic-password login
     * succeeds.
     */
    var loginCallback: Action1<LoginEntity>? = null

    /**
     * Each call finds the views again and adds new text watchers to the same EditTexts; the
     * phoneNumber argument is used only in TYPE_MODIFY_PASSWORD.
     */
    fun bindView(loginUIView: LoginUIView, type: Int, phoneNumber: String) {
        isBound = true
        this.loginUIView = loginUIView
        this.mode = type

        findViews(loginUIView)

        when (mode) {
            LoginUIView.TYPE_MODIFY_PASSWORD -> tvTitle.setText(R.string.modify_password)
            LoginUIView.TYPE_RESET_PASSWORD -> tvTitle.setText(R.string.reset_password)
            LoginUIView.TYPE_DYNAMIC_PASSWORD -> tvTitle.setText(R.string.welcome_login)
            else -> tvTitle.setText(R.string.bind_mobile)
        }
        if (mode == LoginUIView.TYPE_DYNAMIC_PASSWORD) {
            // Back is hidden only when the dynamic-password form is shown inside SplashActivity.
            if (mActivity is SplashActivity) {
                tvBack.visibility = View.INVISIBLE
            }
            etPhoneNumber.setHint(R.string.hint_input_user_mobile)
            etPhoneNumber.inputType = InputType.TYPE_CLASS_PHONE
            etInputCode.setHint(R.string.dynamic_password)
            setVisible(tvHasQuestion, false)
            tvInputCodeResend.setText(R.string.get_dynamic_password)
            setVisible(identifyLayout, true)
            setVisible(passwordLayout, false)
        } else {
            etPhoneNumber.setHint(R.string.hint_input_user_mobile)
            etInputCode.setHint(R.string.dynamic_password)

            setVisible(tvHasQuestion, true)
            tvHasQuestion.setText(R.string.bind_has_question)
            if (mode == LoginUIView.TYPE_MODIFY_PASSWORD || mode == LoginUIView.TYPE_RESET_PASSWORD) {
                btnFinish.setText(R.string.next_step)
            } else {
                btnFinish.setText(R.string.ss_submit)
            }

            setVisible(identifyLayout, true)
            // Only the third-party bind mode shows the password row; bindPhoneWithPassword later
            // rejects an empty password but does not check its length.
            if (mode == LoginUIView.TYPE_BIND_THIRD_PART) {
                setVisible(passwordLayout, true)
                passwordEdit.setHint("密码长度需在6到15位字符之间")
                val showPasswordIcon = loginUIView.findViewById<ImageView>(R.id.login_bind_tv_password_right_image)
                showPasswordIcon.setImageResource(R.drawable.login_bind_show_password_icon_gray)
                showPasswordIcon.setOnClickListener {
                    // The toggle compares the exact inputType: hidden text switches to visible
                    // text with the dark icon, and any other value becomes hidden text with the
                    // gray icon.
                    if (passwordEdit.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT) {
                        passwordEdit.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
                        showPasswordIcon.setImageResource(R.drawable.login_bind_show_password_icon)
                    } else {
                        passwordEdit.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                        showPasswordIcon.setImageResource(R.drawable.login_bind_show_password_icon_gray)
                    }
                }
            } else {
                setVisible(passwordLayout, false)
            }
        }
        noDoubleClick(tvBack, object : Action1<Void?> {
            override fun call(v: Void?) {
                mActivity.onBackPressed()
                Utils.hideKeyBoard(mActivity, 0)
            }
        })

        etPhoneNumber.addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear icon is left alone in TYPE_MODIFY_PASSWORD, where the field holds a
                // disabled, masked number.
                if (mode != LoginUIView.TYPE_MODIFY_PASSWORD) {
                    setVisible(ivClearPhoneNumber, !s.isNullOrEmpty())
                }
                updateButtonsState()
            }
        })

        // The same listener serves clicks and focus gain, so the caller hears about the phone
        // field whether the user taps it or moves focus into it.
        val clickListener = View.OnClickListener {
            callback?.call(mode)
        }
        etPhoneNumber.setOnFocusChangeListener { v, hasFocus ->
            if (v == etPhoneNumber && hasFocus) {
                clickListener.onClick(v)
            }
        }
        etPhoneNumber.setOnClickListener(clickListener)

        noDoubleClick(ivClearPhoneNumber, object : Action1<Void?> {
            override fun call(v: Void?) {
                etPhoneNumber.setText("")
            }
        })
        etInputCode.addTextChangedListener(object : SimpleTextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateButtonsState()
            }
        })

        // The resend button starts out disabled; the text watchers enable it once the phone number
        // passes checkPhoneNumber.
        resetResendButton()
        noDoubleClick(tvInputCodeResend, object : Action1<Void?> {
            override fun call(v: Void?) {
                requestCode()
            }
        })

        noDoubleClick(btnFinish, object : Action1<Void?> {
            override fun call(v: Void?) {
                submit()
            }

        })

        // The real number is stored before the masked text is filled in, because setText fires the
        // phone watcher, and in this mode updateButtonsState reads this.phoneNumber.
        if (mode == LoginUIView.TYPE_MODIFY_PASSWORD) {
            this.phoneNumber = phoneNumber
            fillMaskedPhone(this.phoneNumber)
        }
        noDoubleClick(tvHasQuestion, object : Action1<Void?> {
            override fun call(v: Void?) {
                IntentUtils.startRNFeedbackActivity(mActivity)
                ButtonClickLogHelper.clickClickProblem(mActivity.pageName, mActivity.pageRefer)
            }
        })
        // The last argument is true only for the dynamic-password login.
        userAgreementView.setData(mActivity, mActivity.pageName, SharedPrefTipUtils.userAgreeProtocolCheckable,
                mode == LoginUIView.TYPE_DYNAMIC_PASSWORD)
    }


    private fun findViews(root: View) {
        tvBack = root.findViewById(R.id.left_btn)
        tvTitle = root.findViewById(R.id.tv_title_tip)
        etPhoneNumber = root.findViewById(R.id.et_user_name)
        ivClearPhoneNumber = root.findViewById(R.id.iv_clear_user_name)
        etInputCode = root.findViewById(R.id.login_bind_et_identify)
        tvInputCodeResend = root.findViewById(R.id.login_bind_tv_identify_right_text)
        btnFinish = root.findViewById(R.id.login_button)
        tvHasQuestion = root.findViewById(R.id.tv_has_question)
        passwordLayout = root.findViewById(R.id.password_layout)
        identifyLayout = root.findViewById(R.id.login_bind_rl_identify_layout)
        hintBelowPassword = root.findViewById(R.id.login_bind_tv_hint_below_password)
        passwordEdit = root.findViewById(R.id.login_bind_et_password_input)
        userAgreementView = root.findViewById(R.id.user_agreement_view)
    }

    /**
     * Keeps the first three characters and those at indices 7 to 10, then disables the field:
     * 13812345678 is shown as 138****5678. Input shorter than 11 characters leaves the field
     * unchanged, and characters after index 10 are dropped.
     */
    private fun fillMaskedPhone(phone: String?) {
        val builder = StringBuilder()
        if (phone == null || phone.length < 11) return
        val sb = builder.append(phone.substring(0, 3)).append("****")
                .append(phone.substring(7, 11))
        etPhoneNumber.setText(sb.toString())
        etPhoneNumber.isEnabled = false
    }

    /**
     * Both setText calls fire the watchers, so the button states are recomputed.
     */
    fun clearInputs() {
        etPhoneNumber.setText("")
        etInputCode.setText("")
    }

    /**
     * Runs after every phone or code edit and when the countdown ends. Resend needs a valid phone
     * and no running countdown; finish needs a valid phone and a valid code. Here the checks pass
     * false as the second argument, while requestCode and submit use the one-argument form.
     */
    private fun updateButtonsState() {
        val phoneNumber = if (mode != LoginUIView.TYPE_MODIFY_PASSWORD) etPhoneNumber.text.toString()
            else this.phoneNumber
        val phone = checkPhoneNumber(phoneNumber, false)
        tvInputCodeResend.isEnabled = phone && resendState != 1
        val codeNumber = etInputCode.text.toString()
        val code = checkCode(codeNumber, false)
        btnFinish.isEnabled = phone && code
    }

    /**
     * Focus moves to the code field before sending. TYPE_WITHDRAW uses the inherited sendCaptcha,
     * the bind and password modes use sendBindCode, dynamic login uses sendLoginCode, and any
     * other mode sends nothing.
     */
    private fun requestCode() {
        val phoneNumber = if (mode != LoginUIView.TYPE_MODIFY_PASSWORD) etPhoneNumber.text.toString()
            else this.phoneNumber
        if (!checkPhoneNumber(phoneNumber)) {
            return
        }
        etInputCode.requestFocus()
        if (mode == LoginUIView.TYPE_WITHDRAW) {
            sendCaptcha(phoneNumber)
        } else if (mode == LoginUIView.TYPE_BIND_THIRD_PART || mode == LoginUIView.TYPE_MODIFY_PASSWORD ||
                mode == LoginUIView.TYPE_RESET_PASSWORD) {
            sendBindCode(phoneNumber)
        } else if (mode == LoginUIView.TYPE_DYNAMIC_PASSWORD) {
            sendLoginCode(phoneNumber)
        }
    }

    private fun sendLoginCode(phoneNumber: String) {
        AccountApi.requestDynamicPassword(phoneNumber, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                // The cast requires mActivity to implement PageLifecycle; otherwise it throws
                // ClassCastException when the handler asks for its lifecycle.
                return mActivity as PageLifecycle
            }

            override fun success() {
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves resendState unchanged.
                startCountDown()
                ToastUtils.show(R.string.dynamic_password_sent_please_receiver)
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                ToastUtils.show(r.errMsg)
                // The server message is shown as a toast and the result is marked handled before
                // the base handler runs.
                r.setIsHandled(true)
                super.errNoFailed(r)
            }
        })
    }

    private fun sendBindCode(phoneNumber: String) {
        AccountApi.sendCaptcha(phoneNumber, object : SimpleJsonResponseHandler() {
            override fun lifecycle(): PageLifecycle? {
                return mActivity as PageLifecycle
            }

            override fun success() {
                startCountDown()
                ToastUtils.show("验证码已发送，请查收")
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                ToastUtils.show(r.errMsg)
                r.setIsHandled(true)
                super.errNoFailed(r)
            }
        })
    }


    /**
     * Checks run in order (phone, code, agreement) and stop at the first failure, so the agreement
     * toast appears only when both fields are valid.
     */
    private fun submit() {
        val phoneNumber = if (mode != LoginUIView.TYPE_MODIFY_PASSWORD) etPhoneNumber.text.toString()
            else this.phoneNumber
        if (!checkPhoneNumber(phoneNumber)) return
        val codeNumber = etInputCode.text.toString()
        if (!checkCode(codeNumber)) return
        if (!userAgreementView.getCheckState()) {
            ToastUtils.showLowerCenter("尚未同意“用户协议”和“隐私政策”")
            return
        }
        if (mode == LoginUIView.TYPE_WITHDRAW) {
            bindPhone(codeNumber, phoneNumber)
        } else if (mode == LoginUIView.TYPE_BIND_THIRD_PART) {
            bindPhoneWithPassword(codeNumber, phoneNumber)
        } else if (mode == LoginUIView.TYPE_MODIFY_PASSWORD || mode == LoginUIView.TYPE_RESET_PASSWORD) {
            openSetPassword(phoneNumber, codeNumber)
        } else if (mode == LoginUIView.TYPE_DYNAMIC_PASSWORD) {
            loginWithCode(phoneNumber, codeNumber)
        }
    }

    private fun loginWithCode(phoneNumber: String, code: String) {
        // On success the entity is flagged as logged in and passed to loginCallback; failures go
        // to the base JsonResponseHandler.
        AccountApi.loginWithDynamicPassword(phoneNumber, code, object : JsonResponseHandler<LoginEntity>() {
            override fun success(data: LoginEntity) {
                data.isLogin = true
                loginCallback?.call(data)
            }
        })
    }

    private fun openSetPassword(phoneNumber: String, code: String) {
        // The code is verified with the server before SetPasswordActivity opens with the unmasked
        // number; this screen then finishes.
        AccountApi.verifyCaptcha(phoneNumber, code, object : SimpleJsonResponseHandler() {
            override fun success() {
                mActivity.startActivity(SetPasswordActivity.createIntent(
                        mActivity, phoneNumber, SetPasswordActivity.fromChangePassword))
                mActivity.finish()
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                ToastUtils.show(r.errMsg)
                r.setIsHandled(true)
                super.errNoFailed(r)
            }
        })
    }

    private fun bindPhoneWithPassword(codeNumber: String, phoneNumber: String) {
        val password = passwordEdit.text.toString()
        // An empty password stops here with a toast and sends no request.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show("请输入密码")
            return
        }
        AccountApi.rebindWithPassword(phoneNumber, password, codeNumber, object : SimpleJsonResponseHandler() {
            override fun success() {
                LogFacade.bindPhoneNumberDone(mActivity.pageName, mActivity.pageRefer, true)
                bindPhoneNumber(phoneNumber, password)
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                // errNo 4 moves focus to the code field and 9 to the phone field, each showing a
                // non-empty message; every failure logs bindPhoneNumberDone with false before the
                // base handler runs.
                when (r.errNo) {
                    4 -> {
                        etInputCode.requestFocus()
                        if (!TextUtils.isEmpty(r.errMsg)) {
                            ToastUtils.show(r.errMsg)
                        }
                        r.setIsHandled(true)
                    }
                    9 -> {
                        etPhoneNumber.requestFocus()
                        if (!TextUtils.isEmpty(r.errMsg)) {
                            ToastUtils.show(r.errMsg)
                        }
                        r.setIsHandled(true)
                    }
                }
                LogFacade.bindPhoneNumberDone(mActivity.pageName, mActivity.pageRefer, false)
                super.errNoFailed(r)
            }
        })
    }


    private fun bindPhoneNumber(phoneNumber: String, password: String) {
        // After a successful rebind, this logs in with the same number and password, passing empty
        // strings as the last two arguments.
        TagMarkApi.loginWithPassword(phoneNumber, password, "", "", object : JsonResponseHandler<LoginEntity>() {
            override fun success(data: LoginEntity) {
                ToastUtils.show("绑定成功")
                EventBus.getDefault().post(StringWrapper(phoneNumber))
                saveLoginAndFinish(data)
            }

            override fun errNoFailed(r: ErrNoFailedResult) {
                // errNo 11 or 12 clears all accounts, finishes every activity except splash and
                // restarts SplashActivity, so the user must log in again; other errors go to the
                // base handler.
                if (r.errNo == 11 || r.errNo == 12) {
                    ToastUtils.show("手机号绑定成功，请重新登录")
                    AppUtil.clearAllAccount()
                    AppUtils.finishAllExceptSplash()
                    SplashActivity.start(mActivity, mActivity.pageName)
                } else {
                    super.errNoFailed(r)
                }
            }
        })
    }

    private fun saveLoginAndFinish(entity: LoginEntity) {
        // The identity is compared with the userId held before clearAllAccount runs; a different
        // identity also triggers clearCreateBloagData. The new entity is then stored and the
        // screen closes.
        if (!TextUtils.equals(entity.identity, AccountManager.instance().userId)) {
            AppUtil.clearCreateBloagData()
        }
        AppUtil.clearAllAccount()
        AccountManager.instance().modifyAccount(entity)
        mActivity.finish()
    }

    private fun resetResendButton() {
        tvInputCodeResend.setText(R.string.get_dynamic_password)
        tvInputCodeResend.isEnabled = false
    }

    override fun onCountDownTick(millis: Long) {
        // Shows whole seconds left by integer division, so 59500 ms reads 59; setting resendState
        // to 1 stops updateButtonsState from re-enabling resend during the countdown.
        tvInputCodeResend.text = String.format("%ds后重试", millis / 1000)
        tvInputCodeResend.isEnabled = false
        resendState = 1
    }

    override fun onCountDownFinish() {
        // State 2 lifts the block, and updateButtonsState then re-enables resend only if the
        // current phone number is still valid.
        resendState = 2
        tvInputCodeResend.setText(R.string.get_dynamic_password)
        updateButtonsState()
    }

    /**
     * Passes straight through to UserAgreementView, so bindView must have run first.
     */
    fun setAgreementCheckable(show: Boolean, checkable: Boolean) {
        userAgreementView.setViewCheckEnable(show, checkable)
    }
}
