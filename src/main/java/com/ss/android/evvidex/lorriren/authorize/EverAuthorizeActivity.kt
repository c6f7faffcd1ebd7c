/*
 * Hosts EverAuthorizeFragment inside the base wrapper activity. It supplies the page title and an
 * Intent that carries the caller's page refer.
 */
package com.ss.android.evvidex.lorriren.authorize

import android.content.Intent

import androidx.fragment.app.Fragment

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseFragmentWrapperActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder
import com.ss.android.evvidex.common.fragment.PageName

@PageName("cloudalbum_confirm_authorization")
class EverAuthorizeActivity : BaseFragmentWrapperActivity() {

    companion object Launcher {
        /**
         * Builds the launch Intent with TCIntentBuilder, attaching pageRefer before targeting this
         * activity; callers pass the result to startActivity.
         */
        fun buildIntent(pageRefer: String): Intent {
            return TCIntentBuilder()
                .appendPageRefer(pageRefer)
                .append(EverAuthorizeActivity::class.java)
                .build()
        }
    }

    /**
     * A new fragment is created on every call, so call it once per use.
     */
    override fun getFragment(): Fragment = createFragment()

    /**
     * Read from string resources on each access, so it needs an attached context.
     */
    override val pageTitle: String
        get() = getString(R.string.authorize_ever_photo)

    fun createFragment(): EverAuthorizeFragment {
        return EverAuthorizeFragment()
    }
}
