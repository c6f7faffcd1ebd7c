/*
 * Frame layout that inflates a login prompt into itself and shows or hides it on request. When
 * shown, a tap on its login button runs an action supplied by the caller.
 */
package com.ss.android.evvidex.feed.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.ss.android.evvidex.R
import platform.util.action.Action0

class UserNotLoginView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var tvBtnLogin: Button

    init {
        // Passing this as the root attaches the inflated layout as a child, so btn_login can be
        // found right after.
        LayoutInflater.from(context).inflate(R.layout.widget_user_not_login_view, this)
        bindLoginButton()
    }

    private fun bindLoginButton() {
        tvBtnLogin = findViewById(R.id.btn_login)
    }

    // Only the visible branch installs a listener, replacing any earlier one; hiding leaves the
    // previous listener on the button.
    fun setLoginViewVisibility(isVisibility: Boolean, loginClickAction: Action0?) {
        if (isVisibility) {
            this.visibility = View.VISIBLE
            tvBtnLogin.setOnClickListener(LoginClickListener(loginClickAction))
        } else {
            this.visibility = View.GONE
        }
    }



    // A null action turns taps into no-ops.
    private class LoginClickListener(private val clickAction: Action0?) : OnClickListener {
        override fun onClick(v: View?) {
            clickAction?.action()
        }

    }


}
