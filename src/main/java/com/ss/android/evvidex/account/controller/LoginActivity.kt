/*
 * Binds the LoginPhoneView presenter to the layout's LoginUIView in dynamic-password mode and
 * returns the result through the presenter's login callback. onDestroy cancels the presenter's
 * countdown once it is bound. Every finish() also hides the keyboard.
 */
package com.ss.android.evvidex.account.controller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bytedance.bdtracker.LoginPhoneView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.account.view.LoginUIView
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.entity.LoginEntity
import com.ss.android.evvidex.common.util.Utils
import rx.functions.Action1

/**
 * Login by phone number and a dynamic password sent by SMS. The logged-in LoginEntity goes back
 * to the caller under LoginUIView.loginResultKey with RESULT_OK.
 */
class LoginActivity : BaseSwipeActivity() {

    private val loginPresenter = LoginPhoneView(this)

    override fun getViewLayout(): Int = R.layout.layout_user_account_login_bind

    override fun firstLoad() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loginView = findViewById<LoginUIView>(R.id.user_login_view)
        loginPresenter.bindView(loginView, LoginUIView.TYPE_DYNAMIC_PASSWORD, "")
        // setResult must run before finish() for the caller to receive the entity.
        loginPresenter.loginCallback = Action1<LoginEntity> { entity ->
            val intent = Intent()
            intent.putExtra(LoginUIView.loginResultKey, entity)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown is cancelled only for a bound presenter, which covers a close before the
        // view was bound.
        if (loginPresenter.isBound) {
            loginPresenter.cancelCountDown()
        }
    }

    override fun finish() {
        super.finish()
        // Done in finish() itself, so each route out, including the login callback's, hides the
        // keyboard.
        Utils.hideKeyBoard(this, 0)
    }
}
