/*
 * Introduces the authorization feature with a cancel button, which logs a declined first step and
 * closes, and a continue button, which logs acceptance and opens UserAuthAgreementActivity. The
 * page stays subscribed to EventBus from onCreate until onDestroy. It finishes itself when a
 * BlogAuthSuccessEvent arrives, and AuthBlogListActivity posts that event after a successful
 * submit, so this page goes away once authorization completes.
 */
package com.ss.android.evvidex.tuku.auth.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.ss.android.evvidex.R
import com.ss.android.evvidex.comment.eventbus.BlogAuthSuccessEvent
import com.ss.android.evvidex.common.applog.AuthorizeLogHelper
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.fragment.PageName
import de.greenrobot.event.EventBus
import kotlin.jvm.JvmStatic
import platform.android.extension.findViewByIdCompat
import platform.android.extension.noDoubleClick
import platform.android.util.ImmersedStatusBarHelper

/**
 * 授权介绍页，继续后进入用户授权协议页
 */
@PageName("page_authorize_first")
class AuthIntroductiontActivity : BaseSwipeActivity() {

    override fun getViewLayout(): Int = R.layout.activity_gallery_introduction

    override fun firstLoad() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must stay paired with the unregister in onDestroy, so that events are not delivered to a
        // destroyed activity.
        EventBus.getDefault().register(this)

        val btn_cancel = findViewById<Button>(R.id.btn_cancel)
        val btn_continue = findViewById<Button>(R.id.btn_continue)

        btn_cancel.setOnClickListener { _ ->
            AuthorizeLogHelper.clickAuthorizeFirstStep(false)
            finish()
        }

        btn_continue.noDoubleClick({ _ ->
            AuthorizeLogHelper.clickAuthorizeFirstStep(true)
            startActivity(UserAuthAgreementActivity.createIntent(this@AuthIntroductiontActivity))
        })
    }

    /**
     * EventBus calls this on the main thread for each BlogAuthSuccessEvent; the event's count is
     * not used.
     */
    fun onEventMainThread(event: BlogAuthSuccessEvent) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Makes the status bar translucent over the intro layout, with alpha 0.
     */
    override fun setStatusBar() {
        ImmersedStatusBarHelper.setTranslucentForImageView(
                this, 0,
                this.findViewByIdCompat(R.id.auth_introduction_ll))
    }

    /**
     * Back is logged the same way as the cancel button, as a declined first step.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        AuthorizeLogHelper.clickAuthorizeFirstStep(false)
    }

    /**
     * Both overloads build the same intent; the Activity version only narrows the parameter type.
     */
    companion object {
        @JvmStatic
        fun createIntent(activity: Activity): Intent {
            return Intent(activity, AuthIntroductiontActivity::class.java)
        }

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, AuthIntroductiontActivity::class.java)
        }
    }

}
