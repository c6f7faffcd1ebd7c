/*
 * A horizontal row that shows an agreement checkbox or a tip text, followed by two links that open
 * the user agreement and the privacy policy in WebViewActivity. The constructor inflates the
 * layout and then runs setupViews, which wires the toggle and the links. setData must be called
 * before the links do anything, because it supplies the Activity they start from.
 * setViewCheckEnable decides whether the checkbox is shown at all, and getCheckState reports the
 * result, counting the agreement as accepted whenever the checkbox is hidden.
 */
package com.ss.android.evvidex.account.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bytedance.common.utility.UIUtils
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.WebViewActivity
import com.ss.android.evvidex.common.http.Urls
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import rx.functions.Action1

class UserAgreementView : LinearLayout {


    /**
     * Starts the web pages. It stays null until setData is called, and while it is null the link
     * clicks do nothing.
     */
    private var activity: Activity? = null
    private var sourcePage: String? = null

    /**
     * When this is false, getCheckState returns true whatever the checkbox holds.
     */
    private var viewCheckEnable = false

    /**
     * These views come from the inflated layout, so they are only used after the inflate call in
     * the constructor.
     */
    private val ctvCheckedAgreement by bind<CheckedTextView>(R.id.ctv_checked_agreement)
    private val tvUncheckTip by bind<TextView>(R.id.tv_tip)
    private val tvUserAgreement by bind<TextView>(R.id.tv_user_agreement)
    private val tvPrivacyAgreement by bind<TextView>(R.id.tv_privacy_agreement)

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.user_agreenment_layout, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setupViews()
    }

    // Height is fixed at 46dp regardless of the parent's constraint
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec passes through unchanged. The 46dp height is turned into pixels with the
        // application context, not this view's context.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(UIUtils.dip2Px(EvviDexApplication.instance(), 46.0f).toInt(), View.MeasureSpec.EXACTLY))
    }

    @SuppressLint("SetTextI18n")
    private fun setupViews() {
        ctvCheckedAgreement.isChecked = false
        // Each tap flips the checked state and redraws the icon, keeping the drawable in step with
        // isChecked.
        ctvCheckedAgreement.setOnClickListener {
            ctvCheckedAgreement.isChecked = !ctvCheckedAgreement.isChecked
            updateCheckIcon()
        }
        // Draws the unchecked icon once at startup, because isChecked was just set to false.
        updateCheckIcon()

        val userAgreementS = context.getString(R.string.set_user_terms)
        val privacyAgreementS = context.getString(R.string.set_privacy_agreement)

        // Wraps each label in curly quotation marks, for example “Terms”.
        tvUserAgreement.text = "“" + userAgreementS + "”"
        tvPrivacyAgreement.text = "“" + privacyAgreementS + "”"

        // Opens the user agreement URL with an empty second argument and the stored sourcePage.
        tvUserAgreement.noDoubleClick(Action1 {
            activity?.also {
                val intent = WebViewActivity.makeIntent(
                        Urls.TC_USER_AGREEMENT_BOOK,
                        "",
                        sourcePage
                )
                // Sets the target component explicitly to WebViewActivity, using the stored
                // Activity as the package context.
                intent.setClass(it, WebViewActivity::class.java)
                it.startActivity(intent)
            }
        })
        tvPrivacyAgreement.noDoubleClick(Action1 {
            activity?.also {
                val intent = WebViewActivity.makeIntent(
                        Urls.TC_APP_POLICY_AGREEMENT_URL,
                        "",
                        sourcePage
                )
                intent.setClass(it, WebViewActivity::class.java)
                it.startActivity(intent)
            }
        })
    }

    fun setData(activity: Activity?, sourcePage: String?, checkEnable: Boolean, isRegister: Boolean) {
        this.activity = activity
        this.sourcePage = sourcePage
        // Clears any earlier tick so that a reused view starts unaccepted. setViewCheckEnable may
        // then force the box checked.
        ctvCheckedAgreement.isChecked = false
        setViewCheckEnable(checkEnable, isRegister)
    }

    fun setViewCheckEnable(checkEnable: Boolean, isRegister: Boolean) {
        viewCheckEnable = checkEnable
        if (checkEnable) {
            tvUncheckTip.visibility = View.GONE
            ctvCheckedAgreement.visibility = View.VISIBLE
            // The icon is refreshed here because setData may have just cleared the checked state.
            updateCheckIcon()
        } else {
            // The hidden box is kept checked so that its state agrees with getCheckState. The tip
            // says login_equals_permit for registration and click_to_view otherwise.
            ctvCheckedAgreement.isChecked = true
            ctvCheckedAgreement.visibility = View.GONE
            tvUncheckTip.visibility = View.VISIBLE
            tvUncheckTip.setText(if (isRegister) R.string.login_equals_permit else R.string.click_to_view)
        }
    }

    private fun updateCheckIcon() {
        if (ctvCheckedAgreement.isChecked) {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_agreement_checked)
            ctvCheckedAgreement.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        } else {
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_agreement_unchecked)
            ctvCheckedAgreement.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }
    }

    fun getCheckState(): Boolean {
        // For example, with checking disabled this returns true. With checking enabled and the box
        // unticked it returns false, and it returns true once the box is ticked.
        return !viewCheckEnable || ctvCheckedAgreement.isChecked
    }
}
