/*
 * Hosts the React Native "groups" screen. newIntent stores an optional group id under
 * groupIdExtraKey together with the referer bundle. init reads the id back and builds the React
 * instance manager. firstLoad then starts the React app with the current user id, token, platform
 * and header flag, adding group_id only when an id was given, and refresh restarts the app with
 * the same props.
 */
package com.ss.android.evvidex.find.controller

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseRnActivity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.rn.RnInstanceManager

@PageName("page_groups")
class PhotographyGroupActivity : BaseRnActivity(){
    override fun getViewLayout(): Int = R.layout.activity_rn_common

    private var groupId:String? = null

    override fun getModuleName(): String {
         return "groups"
    }


    companion object {
        /**
         * The setter is private, so other classes can read the key but cannot change it.
         */
        var groupIdExtraKey = "group_id"
            private set

        fun newIntent(context: Context, groupId: String, pPageRefer: PageRefer): Intent {

            val intent = Intent(context, PhotographyGroupActivity::class.java)
            val bundel = newBundle(pPageRefer)
            bundel.putString(groupIdExtraKey, groupId)
            intent.putExtras(bundel)
            return intent
        }
    }

    override fun init() {
        super.init()
        intent.getStringExtra(groupIdExtraKey).let {
            // A missing or empty id leaves groupId null, so firstLoad leaves out group_id.
            if (it.isNullOrEmpty().not()) {
                groupId = it
            }
        }

        mReactInstanceManager = RnInstanceManager.getReactInstanceManager(moduleName, channelName, this)
        firstLoad()
    }

    override fun firstLoad() {
        val startBundle = Bundle()
        // The user id and token are read again on each load, so refresh picks up the account's
        // current values.
        startBundle.putString("user_id", AccountManager.getUserId())
        startBundle.putString("token", AccountManager.getToken())
        startBundle.putString("platform", "android")
        startBundle.putBoolean("isHasHeader",true)
        if(groupId.isNullOrEmpty().not()){
            startBundle.putString("group_id",groupId)
        }
        mReactRootView.startReactApplication(mReactInstanceManager, moduleName, startBundle)
    }

    override fun refresh() {
        firstLoad()
    }

}
