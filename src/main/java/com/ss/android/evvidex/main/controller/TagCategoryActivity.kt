/*
 * Shows the React Native "tags" module inside an activity with a header. init gets a React
 * instance manager for this module and channel, then starts the root view with isHasHeader set to
 * true. firstLoad is empty, so refresh currently has no effect.
 */
package com.ss.android.evvidex.main.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseRnActivity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.rn.RNCallback
import com.ss.android.evvidex.common.rn.RnInstanceManager

@PageName("page_tag_list")
class TagCategoryActivity : BaseRnActivity() {
    companion object TagCategoryActivityFactory {
        @JvmStatic
        fun createIntent(context: Context, pPageRefer: PageRefer): Intent {
            return Intent(context, TagCategoryActivity::class.java).apply {
                putExtras(newBundle(pPageRefer))
            }
        }
    }

    /**
     * The manager has to be fetched before startReactApplication, which uses it. The activity
     * passes itself as the RNCallback.
     */
    override fun init() {
        super.init()
        mReactInstanceManager = RnInstanceManager.getReactInstanceManager(moduleName, channelName, this as RNCallback)
        firstLoad()
        val bundle : Bundle = Bundle().apply {
            putBoolean("isHasHeader", true)
        }
        mReactRootView.startReactApplication(mReactInstanceManager, moduleName, bundle)
    }

    override fun refresh() {
        firstLoad()
    }

    override fun firstLoad() {

    }

    /**
     * The same name is used both to look up the instance manager and to start the React
     * application.
     */
    override fun getModuleName(): String {
        return "tags"
    }

    override fun getViewLayout(): Int {
        return R.layout.activity_vision_channel
    }
}
