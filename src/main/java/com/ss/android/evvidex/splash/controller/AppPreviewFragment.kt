/*
 * A splash-stage fragment that shows a preview image chosen by the app's version code, then leads
 * to MainActivity. onCreate starts the splash_to_main launch timer. initViews binds a skip label
 * and a button; each logs the click and calls navigateToMain, and the skip path also clears any
 * sticky AppChannelLandPageEvent. navigateToMain is guarded by hasNavigated, so only the first tap
 * asks MainTabHelper for the default tab, starts MainActivity and finishes the host activity.
 * onPause logs the stay time.
 */
package com.ss.android.evvidex.splash.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.bdtracker.MainTabHelper
import com.ss.android.instrumentation.LaunchDurationManager
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.EvviDexAppContext
import com.ss.android.evvidex.common.applog.LogUtil
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.eventbus.AppChannelLandPageEvent
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.ImageLoaderUtils
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.main.controller.MainActivity
import de.greenrobot.event.EventBus
import platform.android.extension.noDoubleClick

class AppPreviewFragment : BaseFragment() {
    private var ivPreview: ImageView? = null
    private var tvSkipSplash: TextView? = null
    /**
     * Set on the first navigation and cleared only in onDestroy, so repeated taps within one
     * fragment lifetime start MainActivity once.
     */
    private var hasNavigated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // 开始追踪从封面页跳转到主页面的时间
        LaunchDurationManager.setStartTime("splash_to_main")

        super.onCreate(savedInstanceState)
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_app_preview
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        initViews(view)
        return view
    }

    private fun initViews(view: View?) {
        tvSkipSplash = view?.findViewById(R.id.tv_skip_splash)
        tvSkipSplash?.noDoubleClick {
            // log
            LogFacade.previewClickAction(true)
            // Only the skip path drops the sticky channel event, so later subscribers do not
            // receive it; the v_btn path leaves it in place.
            EventBus.getDefault().removeStickyEvent(AppChannelLandPageEvent::class.java)
            navigateToMain()
        }
        ivPreview = view?.findViewById(R.id.iv_preview)
        // The flag passed to previewClickAction tells the log which control was tapped: true for
        // skip, false for this button.
        view?.findViewById<View>(R.id.v_btn)?.noDoubleClick {
            // log
            LogFacade.previewClickAction(false)

            navigateToMain()
        }
        // Urls.TC_PREVIEW_IMAGE is a format string whose placeholder takes the version code, so
        // each app version loads its own preview.
        val previewUrl = String.format(Urls.TC_PREVIEW_IMAGE, EvviDexAppContext.mVersionCode)
        LogUtil.i("preview image url:$previewUrl")
        ImageLoaderUtils.displayImage(this, previewUrl, ivPreview)
    }

    /**
     * 跳转到主页面
     */
    private fun navigateToMain() {
        if (hasNavigated) {
            return
        }
        // The flag is set before dispatchDefaultPage is called, so a tap arriving before its
        // callback runs still returns early.
        hasNavigated = true
        MainTabHelper.dispatchDefaultPage { tabName, tabPageName ->
            val intent = MainActivity.buildIntent(this, tabName, tabPageName)
            startActivity(intent)
            // Finishing the host after starting MainActivity means Back does not return to the
            // splash; the transition override after finish replaces the default animation.
            activity?.finish()
            activity?.overridePendingTransition(R.anim.in_from_alpha, R.anim.out_from_stop)
        }
    }

    override fun onPause() {
        // mStartTime is inherited from BaseFragment; the stay time is logged on every pause, with
        // an empty extra value.
        super.onPause()
        //log
        StayPageLogHelper.stayPageFragment(this, mStartTime, "")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun firstLoad() {
    }

    override fun onDestroy() {
        super.onDestroy()
        hasNavigated = false
    }

    companion object {

        /**
         * The page tag is stored under the key referer in the arguments bundle, which the system
         * keeps when it recreates the fragment.
         */
        fun newInstance(pageTag: String): AppPreviewFragment {
            val fragment = AppPreviewFragment()
            val arguments = Bundle()
            arguments.putString("referer", pageTag)
            fragment.arguments = arguments
            return fragment
        }
    }
}
