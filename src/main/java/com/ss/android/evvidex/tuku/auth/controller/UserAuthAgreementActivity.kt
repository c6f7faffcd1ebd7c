/*
 * Runs an authorization form that collects a real name, an ID card number, a phone number and an
 * SMS code, then signs the user up through two server calls. On confirm, local length checks run
 * first. Next, verifyIdentity asks the server about the name and ID unless they match the last
 * pair that passed. Only then does submitAuthInfo send everything with the code. The send-code
 * button and CaptchaTimer share state through updateCaptchaButton, which starts, cancels and
 * relabels a 60-second countdown. On success the shared gallery info from AccountManager is
 * updated and handed back to it, two EventBus events are posted, the blog list opens and this
 * screen finishes.
 */
package com.ss.android.evvidex.tuku.auth.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.bdtracker.AuthRequests
import com.bytedance.bdtracker.UserApi
import com.bytedance.bdtracker.UserInfoUpdateEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.common.app.AccountGalleryInfo
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.base.navigation.SimpleNavigationView
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.publish.model.AccountGalleryUserInfo
import com.ss.android.evvidex.tuku.auth.model.AuthResultModel
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmStatic
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.android.util.ToastUtils
import platform.http.PageLifecycle
import platform.http.responsehandler.JsonResponseHandler
import platform.http.responsehandler.SimpleJsonResponseHandler
import platform.http.result.ErrNoFailedResult
import platform.http.result.FailedResult
import platform.http.result.IResult
import platform.util.action.Action2

@PageName("page_authorize_apply")
class UserAuthAgreementActivity : BaseSwipeActivity() {

    private val simpleNavigationView: SimpleNavigationView by bind(R.id.simplenavigationview)

    private val etRealName: EditText by bind(R.id.user_real_name)
    private val etPhoneNumber: EditText by bind(R.id.user_phone_number)
    private val btnSendCaptcha: Button by bind(R.id.btn_send_code)
    private val etPhoneCaptcha: EditText by bind(R.id.phone_captcha)
    private val etUserIdNumberEt: EditText by bind(R.id.user_id_number)
    private val cbUserAgreement: CheckBox by bind(R.id.user_agreement)
    private val tvBtnAgreementBook: TextView by bind(R.id.btn_user_agreement_book)
    private val confirmBtn: Button by bind(R.id.submit_btn)
    private val contentView: LinearLayout by bind(R.id.ll_content)

    /**
     * Shared account gallery info, read on first use. setupViews makes sure userInfo is non-null
     * before any handler reads it, and submitAuthInfo changes this same object.
     */
    private val mGalleryInfo: AccountGalleryInfo by lazy {
        AccountManager.galleryInfo
    }
    /**
     * Bundle keys under which the last server-verified name and ID number survive activity
     * recreation.
     */
    private val nameStateKey = "net_ok_name"
    private val idCardStateKey = "net_ok_id_card_number"
    /**
     * Masked form of the stored phone number as shown in the field, e.g. 13812345678 becomes
     * 138****5678. While the field still equals it, requests use the real stored number instead of
     * the masked text.
     */
    private var lastPhoneNumber: String? = null
    /**
     * Name and ID pair that last passed verification or was restored from state. verifyIdentity
     * skips the network check while both fields still match it.
     */
    private var savedName: String? = null
    private var savedIdCardNumber: String? = null

    /**
     * Current countdown, replaced on each send and cancelled on reset or on destroy.
     */
    private var captchaTimer: CaptchaTimer? = null

    /**
     * Counts down 60 seconds in one-second ticks, relabelling the send button through mode 2,
     * which changes only its text.
     */
    inner class CaptchaTimer : CountDownTimer(60 * 1000, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds left come from integer division, e.g. 42,300 ms gives "42 S".
            val timeStr = String.format("%d S", millisUntilFinished / 1000)
            updateCaptchaButton(2, timeStr)
        }

        override fun onFinish() {
            // Mode 0 re-enables the button with the idle send-code label.
            updateCaptchaButton(0, "发送验证码")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before setupViews so that a confirm after recreation can reuse the verified
        // pair.
        if (savedInstanceState != null) {
            savedName = savedInstanceState.getString(nameStateKey)
            savedIdCardNumber = savedInstanceState.getString(idCardStateKey)
        }
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from touching the button once the activity is destroyed.
        captchaTimer?.cancel()
    }

    private fun setupViews() {
        simpleNavigationView.setLeftOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        if (mGalleryInfo.userInfo != null) {
            etRealName.setText(Editable.Factory().newEditable(mGalleryInfo.userInfo.realName))
            // Phone and ID are prefilled only when a stored mobile number exists.
            if (!TextUtils.isEmpty(mGalleryInfo.userInfo.mobileNumber)) {
                // 隐藏手机号中间四位
                val phoneNumberStr = mGalleryInfo.userInfo.mobileNumber
                val originNumber = StringBuilder(phoneNumberStr)
                // Characters at indexes 3 to 6 become asterisks, so an 11-digit number keeps its
                // length and still passes the 11-character check.
                originNumber.replace(3, 7, "****")
                lastPhoneNumber = originNumber.toString()
                etPhoneNumber.setText(Editable.Factory().newEditable(originNumber))
                etUserIdNumberEt.setText(Editable.Factory().newEditable(mGalleryInfo.userInfo.idCardNum))
            }
        } else {
            // Gives the later handlers and submitAuthInfo a non-null userInfo to read and fill.
            mGalleryInfo.userInfo = AccountGalleryUserInfo()
        }

        updateCaptchaButton(0, "发送验证码")
        btnSendCaptcha.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val phoneNumber = etPhoneNumber.text.toString()
                if (TextUtils.isEmpty(phoneNumber)) {
                    showToast("不能为空")
                    return
                }
                if (phoneNumber.length != 11) {
                    showToast("手机号格式错误")
                    return
                }
                // An unchanged masked field means the user kept the stored number, so the real
                // digits are sent instead of the asterisks.
                if (lastPhoneNumber != null && TextUtils.equals(lastPhoneNumber, phoneNumber)) {
                    sendCaptcha(mGalleryInfo.userInfo.mobileNumber)
                } else {
                    sendCaptcha(phoneNumber)
                }
            }
        })

        tvBtnAgreementBook.noDoubleClick { _ ->
            IntentUtils.startWebViewActivity(
                this,
                Urls.TK_MATERIALS_AGREEMENT_BOOK,
                "单个素材授权协议"
            )
        }

        confirmBtn.noDoubleClick { _ ->
            if (isInputValid()) {
                // Reached only after the local checks pass. The callback fires either at once from
                // the cache or after the server confirms the pair.
                verifyIdentity(Action2<String, String> { nameStr, idCardNumberStr ->
                    savedName = nameStr
                    savedIdCardNumber = idCardNumberStr
                    val mobileNumber = etPhoneNumber.text.toString()
                    val phoneNumberStr =
                        if (lastPhoneNumber != null && TextUtils.equals(
                                lastPhoneNumber,
                                mobileNumber
                            )
                        )
                            mGalleryInfo.userInfo.mobileNumber
                        else
                            mobileNumber
                    submitAuthInfo(
                        nameStr,
                        idCardNumberStr,
                        phoneNumberStr,
                        etPhoneCaptcha.text.toString()
                    )
                    LogFacade.recordClickUserAgreement()
                })
            }
        }
    }

    private fun isNameValid(): Boolean {
        return etRealName.text.toString().length >= 2
    }

    private fun isIdCardValid(): Boolean {
        // Only the length is checked here; the server call in verifyIdentity judges the content.
        return etUserIdNumberEt.text.toString().length == 18
    }

    private fun verifyIdentity(action: Action2<String, String>) {
        val name = etRealName.text.toString()
        val idCard = etUserIdNumberEt.text.toString()
        // Both fields must equal the cached pair. Before any success the cache is null, so the
        // server is asked.
        if (name == savedName && idCard == savedIdCardNumber) {
            action.action(name, idCard)
        } else {
            UserApi.submitRealNameAuth(
                name, idCard,
                object : JsonResponseHandler<AuthResultModel>() {
                    override fun lifecycle(): PageLifecycle {
                        return this@UserAuthAgreementActivity
                    }

                    override fun success(data: AuthResultModel) {
                        // A reply with valid false keeps the user on the form with a toast and
                        // never reaches submitAuthInfo.
                        if (data.valid) {
                            action.action(name, idCard)
                        } else {
                            showToast("姓名或身份证号填写有误，请检查后修改")
                        }
                    }

                    override fun begin() {
                        super.begin()
                        mDialogFactory.showProgressDialog("检测中，请稍候", false)
                    }

                    override fun end(iResult: IResult) {
                        super.end(iResult)
                        mDialogFactory.dissProgressDialog()
                    }
                })
        }
    }

    private fun showToast(s: String) {
        ToastUtils.showCenter(s)
    }

    override fun firstLoad() {
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) {
            // Only non-null values are stored, so a session with no verified pair restores
            // nothing.
            savedName?.let { outState.putString(nameStateKey, it) }
            savedIdCardNumber?.let { outState.putString(idCardStateKey, it) }
        }
    }

    /**
     * showError lets a caller test silently. isInputValid uses the default and relies on the
     * toasts shown here.
     */
    private fun isPhoneNumberValid(showError: Boolean = true): Boolean {
        val phoneNumber = etPhoneNumber.text.toString()
        if (TextUtils.isEmpty(phoneNumber)) {
            if (showError) {
                showToast("手机号不能为空")
            }
            return false
        }
        if (phoneNumber.length != 11) {
            if (showError) {
                showToast("手机号格式错误")
            }
            return false
        }
        return true
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so one tap shows at most one
     * toast.
     */
    private fun isInputValid(): Boolean {
        if (!isNameValid()) {
            showToast("姓名长度太短")
            return false
        }
        if (!isIdCardValid()) {
            showToast("身份证号格式错误")
            return false
        }
        if (!isPhoneNumberValid()) {
            return false
        }
        if (TextUtils.isEmpty(etPhoneCaptcha.text.toString())) {
            showToast("验证码格式错误")
            return false
        }
        if (!cbUserAgreement.isChecked()) {
            showToast("协议未同意")
            return false
        }
        return true
    }

    private fun sendCaptcha(phoneNumber: String) {
        AuthRequests.sendSmsCaptcha(phoneNumber,
            object : SimpleJsonResponseHandler() {
                override fun success() {
                    ToastUtils.show("验证码已发送，请查收")
                }

                override fun lifecycle(): PageLifecycle {
                    return this@UserAuthAgreementActivity
                }

                override fun begin() {
                    mDialogFactory.showProgressDialog("验证码发送中，请稍候", false)
                    // The countdown starts as soon as the request begins, before any reply, so the
                    // button cannot be tapped again in the meantime.
                    updateCaptchaButton(1, "0 S")
                }

                override fun errNoFailed(r: ErrNoFailedResult) {
                    super.errNoFailed(r)
                    // An error-number reply resets the button so the user can retry without
                    // waiting out the timer.
                    updateCaptchaButton(0, "发送验证码")
                }

                override fun end(iResult: IResult) {
                    super.end(iResult)
                    mDialogFactory.dissProgressDialog()
                }
            })
    }

    private fun submitAuthInfo(name: String, idCardNumber: String, phoneNumber: String, captcha: String) {
        AuthRequests.signUser(name, idCardNumber, phoneNumber, captcha,
        object : SimpleJsonResponseHandler() {
            override fun begin() {
                super.begin()
                mDialogFactory.showProgressDialog("提交中，请稍候", false)
            }

            override fun success() {
                // The blog list opens first; this screen finishes only after the info is stored
                // and the events are posted.
                val intent = AuthBlogListActivity.createIntent(this@UserAuthAgreementActivity)
                startActivity(intent)
                // Stores what was submitted, including the real rather than masked phone number,
                // then passes the object to AccountManager.modifyPhotoGalleryInfo.
                mGalleryInfo.authorized = true
                mGalleryInfo.userInfo.realName = name
                mGalleryInfo.userInfo.mobileNumber = phoneNumber
                mGalleryInfo.userInfo.idCardNum = idCardNumber
                AccountManager.modifyPhotoGalleryInfo(mGalleryInfo)
                // Listeners receive the current auth count and a user-info update notice.
                val event = BlogAuthSuccessEvent(mGalleryInfo.authCount)
                EventBus.getDefault().post(event)
                EventBus.getDefault().post(UserInfoUpdateEvent(false, true))
                finish()
            }

            override fun end(iResult: IResult) {
                super.end(iResult)
                mDialogFactory.dissProgressDialog()
            }

            override fun failed(r: FailedResult) {
            }
        })
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_user_agreement
    }

    /**
     * Mode 1 restarts a fresh countdown and disables the button. Mode 0 cancels the countdown and
     * enables the button. Any other mode, as used by ticks, only sets the label.
     */
    fun updateCaptchaButton(type: Int, text: String) {
        btnSendCaptcha.text = text
        when (type) {
            1 -> {
                captchaTimer?.apply {
                    cancel()
                }
                // Cancelling the old timer first keeps at most one timer ticking against the
                // button.
                captchaTimer = CaptchaTimer().apply {
                    start()
                }
                btnSendCaptcha.setEnabled(false)
            }
            0 -> {
                captchaTimer?.apply {
                    cancel()
                }
                btnSendCaptcha.setEnabled(true)
            }
            else -> {
            }
        }
    }

    override fun finishTransition() {
        // Uses a fade in and fade out for this screen's transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    companion object Navigator {
        @JvmStatic
        fun createIntent(activity: Context): android.content.Intent {
            // No extras are passed; the prefilled values come from AccountManager.
            return android.content.Intent(activity, UserAuthAgreementActivity::class.java)
        }
    }
}
