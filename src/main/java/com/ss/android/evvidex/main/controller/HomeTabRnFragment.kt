/*
 * Embeds a React Native module as a home tab, passing it a list of tabs. newInstance puts the
 * module, channel and tabs JSON into the arguments. onCreate reads them into lateinit fields,
 * which must happen before init or pageId read them. firstLoad turns the tabs JSON into a model,
 * writes the tab list back out as JSON, and starts the React app with it. If no tabs were given,
 * it shows the error state instead.
 */
package com.ss.android.evvidex.main.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space

import com.bytedance.bdtracker.PageIdProvider
import com.google.gson.Gson
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.fragment.BaseRnFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.rn.RNCallback
import com.ss.android.evvidex.common.rn.RnInstanceManager
import com.ss.android.evvidex.common.util.JsonUtil
import com.ss.android.evvidex.main.model.RnTabListModel

import java.io.Serializable

import kotlin.jvm.JvmStatic

import platform.nanoinject.NanoInject

@PageName("tab_home_webview")
class HomeTabRnFragment :BaseRnFragment(), PageIdProvider{
    lateinit var mModuleName: String

    lateinit var mChannelName : String

    lateinit var rnTabsJsonStr : String

    override fun getModuleName(): String {
        return mModuleName
    }

    override fun getChannelName(): String {
        return mChannelName
    }

    override fun init() {
        super.init()
        // getModuleName reads the lateinit mModuleName, so this must run after onCreate has set
        // it.
        mReactInstanceManager = RnInstanceManager.getReactInstanceManager(getModuleName(), getChannelName(), this as RNCallback)
    }

    companion object {
        @JvmStatic
        fun newInstance(
                pageRefer: PageRefer,
                module: String,
                channel : String,
                rnTabsJsonStr : String): HomeTabRnFragment {
            val fragment = HomeTabRnFragment()
            val bundle = pageRefer.newBundle()
            bundle.putString("module", module)
            bundle.putString("channel", channel)
            // Tabs is a JSON string that firstLoad later parses as RnTabListModel.
            bundle.putString("tabs", rnTabsJsonStr)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty string, so the lateinit fields are always set after
        // onCreate.
        mModuleName = arguments?.getString("module") ?: ""
        mChannelName = arguments?.getString("channel") ?: ""
        rnTabsJsonStr = arguments?.getString("tabs") ?: ""
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // The home spacer is made visible only when the layout contains it.
        rootView?.findViewById<Space>(R.id.home_space_view)?.visibility = View.VISIBLE
        return rootView
    }

    override val pageId: String
        get() = mModuleName

    override fun firstLoad() {
        val initialProperties = Bundle()
        // An empty tabs string skips starting React and shows the error view.
        if(rnTabsJsonStr.isNotEmpty()) {
            val rnTabListModel = JsonUtil.fromJson(rnTabsJsonStr, RnTabListModel::class.java)
            // Only the tabs list goes back to JSON. It is a String, so it can be passed as
            // Serializable among the initial properties.
            initialProperties.putSerializable("tabs", NanoInject.instance().get(Gson::class.java).toJson(rnTabListModel.tabs) as Serializable)
            initialProperties.putBoolean("isHasHeader", false)
            mReactRootView?.startReactApplication(mReactInstanceManager, getModuleName(), initialProperties)
        }else{
            showError()
        }
    }

    override fun refresh() {
        // Refresh reruns firstLoad with the same arguments, starting the React app again with the
        // same tabs.
        firstLoad()
    }

    override fun closeGesture() {}

    override fun getLayoutResId(): Int {
        return R.layout.activity_vision_channel
    }

    override fun openGesture() {}

    override fun popViewController() {}
}
