/*
 * A widget for the publish screen that combines an authorization switch, a hidden "authorize all"
 * tip with a checkbox, and an agreement link. Turning the switch on shows the tip with the
 * account's unauthorized count when the account is authorized; otherwise it opens the
 * authorization introduction and defers logging. Turning the switch off hides the tip and logs
 * "N". refreshAuthorized records the current authorization state, and syncAuthStatus later replays
 * setEventAuthStatus if that state was unauthorized, then sends any deferred log. saveAuthSwitch
 * stores the switch under "feeds_switch", and setEventAuthStatus reads that value back.
 */
package com.ss.android.evvidex.publish

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.bytedance.bdtracker.MainRequests
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.WebViewActivity
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.tuku.auth.controller.AuthIntroductiontActivity

import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import platform.android.extension.setVisible

class UserAuthWorkSwitchView : FrameLayout {
    private val btnSwitchView: SwitchCompat by bind(R.id.switch_blog_auth)
    private val clMoreContentLayout: ConstraintLayout by bind(R.id.more_content_view)
    private val authAllTv: TextView by bind(R.id.auth_all_tip_text_view)
    private val authAllCheckBox: CheckBox by bind(R.id.auth_all_check_box)
    private val tvAuthAgreement: TextView by bind(R.id.auth_agreement)
    var pageRefer: PageRefer? = null

    /**
     * This flag is set when turning the switch on sent the user to authorization. syncAuthStatus
     * clears it once and logs whether authorization happened.
     */
    private var needLog = false

    constructor(context: Context) : this(context, null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.widget_user_works_auth_switch_view, this, true)

        btnSwitchView.setTrackResource(R.drawable.bg_publish_switch)
        btnSwitchView.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val galleryInfo = AccountManager.instance().galleryInfo
                if (galleryInfo.authorized) {
                    // If the account is authorized but has zero unauthorized items, the tip stays
                    // hidden and nothing is logged.
                    if (galleryInfo.unAuthCount > 0) {
                        updateAuthTip(true, galleryInfo.unAuthCount)
                        LogFacade.authorizedSwitch(pageRefer?.pageName, pageRefer?.pageRefer, "Y")
                    }
                } else {
                    needLog = true
                    // The switch stays checked here. It is only recomputed if refreshAuthorized
                    // recorded false before syncAuthStatus runs.
                    context.startActivity(AuthIntroductiontActivity.createIntent(context))
                }
            } else {
                updateAuthTip(false, 0)
                LogFacade.authorizedSwitch(pageRefer?.pageName, pageRefer?.pageRefer, "N")
            }
        }

        tvAuthAgreement.noDoubleClick {
            val url = Urls.TK_MATERIALS_AGREEMENT_BOOK
            context.startActivity(WebViewActivity.makeIntent(url, "\u5355\u4e2a\u7d20\u6750\u6388\u6743\u534f\u8bae", pageRefer?.pageName
                    ?: "").apply {
                setClass(context, WebViewActivity::class.java)
            })
        }
        authAllTv.noDoubleClick {
            with(authAllCheckBox) {
                // Tapping the tip text toggles the checkbox as well.
                isChecked = !isChecked
            }
        }
        MainRequests.refreshUserInfo()
    }

    fun setEventAuthStatus(isOpen: Int) {
        val galleryInfo = AccountManager.instance().galleryInfo
        // This is checked only when the account is authorized. isOpen 0 means off and 1 means on;
        // any other value, such as the default -1, falls back to the saved "feeds_switch". For
        // example, an authorized account with isOpen 2 and a saved true gives a checked switch.
        var isChecked =
            if (galleryInfo.authorized && isOpen != 0) {
                if (isOpen == 1) {
                    true
                } else {
                    AccountManager.instance().preference.getBoolean("feeds_switch", false)
                }
            } else {
                false
            }
        updateAuthTip(isChecked, galleryInfo.unAuthCount)
        // When the value changes, the listener above runs. Turning the switch on here can
        // therefore show the tip again or start the introduction activity.
        if (btnSwitchView.isChecked != isChecked) {
            btnSwitchView.isChecked = isChecked
        }
        // The value is kept so syncAuthStatus can repeat the same request.
        authStatus = isOpen
    }

    /**
     * This defaults to true, so syncAuthStatus skips re-evaluation until refreshAuthorized records
     * an unauthorized state.
     */
    private var wasAuthorized = true // 记录状态变化
    private var authStatus = -1
    fun refreshAuthorized() {
        val galleryInfo = AccountManager.instance().galleryInfo
        val isAuthorized = galleryInfo.authorized
        wasAuthorized = isAuthorized
    }

    fun syncAuthStatus() {
        // 如果原来非授权
        if (!wasAuthorized) {
            setEventAuthStatus(authStatus)
        }
        if (needLog) {
            needLog = false
            val isAuthorized = AccountManager.instance().galleryInfo.authorized
            LogFacade.authorizedSwitch(pageRefer?.pageName, pageRefer?.pageRefer, if (isAuthorized) "Y" else "N")
        }
    }

    private fun updateAuthTip(show: Boolean, count: Int) {
        // The tip appears only when it is requested and the count is positive. The count fills the
        // placeholder in the format string.
        if (show && count > 0) {
            authAllTv.text = String.format(context.getString(R.string.auth_all_tip_text), count)
            clMoreContentLayout.setVisible(true)
        } else {
            clMoreContentLayout.setVisible(false)
        }
    }

    var authSwitch: Boolean
        get() = btnSwitchView.isChecked
        set(value) {
            btnSwitchView.isChecked = value
        }

    /**
     * Both the switch and the "authorize all" checkbox must be checked.
     */
    fun isAllAuthChecked() = btnSwitchView.isChecked && authAllCheckBox.isChecked

    fun saveAuthSwitch() {
        // This persisted value is what setEventAuthStatus uses for isOpen values other than 0 and
        // 1.
        AccountManager.instance().preference.edit().putBoolean("feeds_switch", authSwitch).apply()
    }
}
