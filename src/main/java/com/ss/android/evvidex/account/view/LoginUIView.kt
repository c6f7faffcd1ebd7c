/*
 * A vertical LinearLayout that fills itself from the account login layout. Its companion object
 * holds an intent extra key, a result key and five integer type codes. @JvmStatic makes them
 * reachable from Java as static members of LoginUIView.
 */
package com.ss.android.evvidex.account.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ss.android.evvidex.R

class LoginUIView : LinearLayout {

    companion object {
        @JvmStatic
        val KEY_TYPE: String = "type"
        @JvmStatic
        val TYPE_WITHDRAW: Int = 1
        @JvmStatic
        val TYPE_BIND_THIRD_PART = 2
        @JvmStatic
        val TYPE_MODIFY_PASSWORD = 3
        @JvmStatic
        val TYPE_RESET_PASSWORD = 4
        @JvmStatic
        val TYPE_DYNAMIC_PASSWORD = 5
        @JvmStatic
        val loginResultKey: String = "login_entity"
    }

    /**
     * Both shorter constructors pass on to the three-argument one, so every way of creating the
     * view inflates the layout and sets the orientation.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Passing this as the root attaches the inflated children straight into this view.
        LayoutInflater.from(context).inflate(R.layout.layout_user_account_login, this)
        orientation = VERTICAL
    }
}
