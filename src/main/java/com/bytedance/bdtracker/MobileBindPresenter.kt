/*
 * Connects a phone-binding form inside the given view to the verification flow inherited from
 * PhoneVerifyHelper. The constructor sets up the clear icon to follow the phone field, and sends
 * captcha clicks to sendCaptcha and confirm clicks to bindPhone. The helper then calls back:
 * countdown ticks disable the captcha button and show the seconds left, the finish callback
 * restores it, and a bind success may open the authorize screen and post a PageEvent.
 */
package com.bytedance.bdtracker

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.kedian.wei.R
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.lorriren.authorize.EverAuthorizeActivity
import de.greenrobot.event.EventBus
import platform.android.extension.setVisible

class MobileBindPresenter constructor(private val mActivity: BaseActivity, private val mContentView: View) : PhoneVerifyHelper(mActivity) {

    /**
     * Each view is looked up on first use, and init uses all of them, so every id must exist in
     * mContentView.
     */
    private val mPhoneEdit by lazy { mContentView.findViewById<EditText>(R.id.ever_bind_mobile_et_mobile_input) }
    private val mCaptchaEdit by lazy { mContentView.findViewById<EditText>(R.id.ever_bind_mobile_et_captcha_input) }
    private val mCaptchaText by lazy { mContentView.findViewById<TextView>(R.id.ever_bind_mobile_tv_request_captcha) }
    private val mConfirmView by lazy { mContentView.findViewById<View>(R.id.ever_bind_mobile_tv_confirm) }
    private val mClearMobileIcon by lazy { mContentView.findViewById<View>(R.id.ever_bind_mobile_iv_clear_mobile) }
    /**
     * Set by the confirm click; onBindSuccess navigates only when this holds non-empty text.
     */
    private var mCaptcha: String? = null

    init {
        // Syncs the icon with any text already in the field before the watcher is attached.
        mClearMobileIcon.setVisible(!TextUtils.isEmpty(mPhoneEdit.text))
        mClearMobileIcon.setOnClickListener {
            mPhoneEdit.setText("")
        }
        mPhoneEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mClearMobileIcon.setVisible(!TextUtils.isEmpty(s))
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // Starts enabled; the countdown callbacks disable it and then re-enable it.
        mCaptchaText.isEnabled = true
        mCaptchaText.setText(R.string.get_dynamic_password)
        mCaptchaText.setOnClickListener {
            val phoneNumber = mPhoneEdit.text.toString()
            sendCaptcha(phoneNumber)
        }
        mConfirmView.isEnabled = true
        mConfirmView.setOnClickListener {
            ButtonClickLogHelper.clickLorrirenConfirmBind(mActivity.pageName)
            val phone = mPhoneEdit.text.toString()
            val captcha = mCaptchaEdit.text.toString()
            mCaptcha = phone
            bindPhone(captcha, phone)
        }
    }

    override fun onBindSuccess() {
        super.onBindSuccess()

        // A success with null or empty mCaptcha skips both the authorize screen and the PageEvent.
        if (!TextUtils.isEmpty(mCaptcha)) {
            mActivity.startActivity(EverAuthorizeActivity.buildIntent(mActivity.pageName))
            EventBus.getDefault().post(PageEvent(0))
        }
    }

    override fun onCountDownTick(millISUntilFinished: Long) {
        super.onCountDownTick(millISUntilFinished)
        // Whole seconds left, truncated by integer division, so 5999 ms shows as 5.
        mCaptchaText.text = java.lang.String.format("%ds后重试", millISUntilFinished / 1000)
        mCaptchaText.isEnabled = false
    }

    override fun onCountDownFinish() {
        super.onCountDownFinish()
        mCaptchaText.setText(R.string.get_dynamic_password)
        mCaptchaText.isEnabled = true
    }
}
