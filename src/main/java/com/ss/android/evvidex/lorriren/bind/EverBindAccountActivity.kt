package com.ss.android.evvidex.lorriren.bind

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder

/**
 * The cloud album needs a bound mobile number: this page says so and hands over to the app's
 * bind-phone flow. Once bound, the album entry leads on to the authorization page.
 */
class EverBindAccountActivity : BaseSwipeActivity() {

    companion object Launcher {
        fun buildIntent(pageRefer: String): Intent {
            return TCIntentBuilder()
                .appendPageRefer(pageRefer)
                .append(EverBindAccountActivity::class.java)
                .build()
        }
    }

    override fun getViewLayout(): Int = R.layout.activity_ever_bind_account

    override fun firstLoad() {
    }

    override fun initializeView(savedInstanceState: Bundle?) {
        super.initializeView(savedInstanceState)
        findViewById<View>(R.id.ever_bind_account_tv_goto_bind).setOnClickListener {
            IntentUtils.startBindPhoneNumberActivityForThirdPard(this)
            finish()
        }
    }
}
