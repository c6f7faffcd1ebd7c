/*
 * Full-screen activity that hosts a LoginUIView for phone login or phone binding, chosen by an
 * integer type passed in the intent. onCreate reads that type, binds the LoginPhoneView presenter
 * to the view, and sets a callback that returns the LoginEntity to the caller as RESULT_OK and
 * closes the screen. onDestroy cancels the presenter's countdown when it was bound, and finish
 * also hides the keyboard.
 */
package com.ss.android.evvidex.account.controller

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.bytedance.bdtracker.LoginPhoneView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.account.view.LoginUIView
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.entity.LoginEntity
import com.ss.android.evvidex.common.util.Utils
import platform.android.extension.findColor
import rx.functions.Action1

class BindPhoneNumberActivity : BaseSwipeActivity() {

    private var loginView: LoginUIView? = null
    /**
     * The presenter is built with the activity when the activity is constructed, before onCreate
     * binds it to a view.
     */
    private var loginPresenter = LoginPhoneView(this)
    /**
     * -1 means no type; it stays -1 until onCreate reads the extra.
     */
    private var loginType = -1

    companion object {

        @JvmStatic
        fun createIntent(activity: Activity, type: Int): Intent {
            val intent = Intent(activity, BindPhoneNumberActivity::class.java)
            intent.putExtra(LoginUIView.KEY_TYPE, type)
            return intent
        }
    }

    override fun firstLoad() {
    }

    override fun getViewLayout(): Int {
        return R.layout.layout_user_account_login_bind
    }

    override fun getPageName(): String {
        // The name depends on loginType, so before onCreate sets it this falls through to the base
        // name.
        return when (loginType) {
            LoginUIView.TYPE_DYNAMIC_PASSWORD -> {
                "login_phone_detail"
            }
            LoginUIView.TYPE_BIND_THIRD_PART -> {
                "bind_phone_detail"
            }
            else -> {
                super.getPageName()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        loginView = findViewById(R.id.user_login_view) as LoginUIView
        loginType = intent.getIntExtra(LoginUIView.KEY_TYPE, -1)
        // A missing type extra leaves -1, and the activity closes without binding the presenter.
        if (loginType == -1) {
            finish()
            return
        }
        // A missing "phone" extra becomes an empty string.
        val phone = intent.getStringExtra("phone") ?: ""
        loginView?.let {
            loginPresenter.bindView(it, loginType, phone)
        }
        // The entity goes into the result intent under loginResultKey before finish, so the caller
        // gets it with RESULT_OK.
        loginPresenter.loginCallback = Action1<LoginEntity> { entity: LoginEntity ->
            val intent = Intent()
            intent.putExtra(LoginUIView.loginResultKey, entity)
            setResult(Activity.RESULT_OK, intent)
            finish()
            overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_bottom)
        }
        // Status bar styling runs only on API 23 and above, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val statusColor = findColor(R.color.white)
            window.statusBarColor = statusColor
            val decor = window.decorView
            decor.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is cancelled only when the presenter was bound, which does not happen when
        // onCreate returned early on a missing type.
        if (loginPresenter.isBound) {
            loginPresenter.cancelCountDown()
        }
    }

    override fun finish() {
        super.finish()
        // The keyboard is hidden on every exit, including the result path in the login callback.
        Utils.hideKeyBoard(this, 0)
    }
}
