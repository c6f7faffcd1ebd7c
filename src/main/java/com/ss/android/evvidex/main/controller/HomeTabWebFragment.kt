/*
 * Hosts a web page in a home tab with pull-to-refresh, and turns the page's JavaScript bridge
 * calls into native navigation, login and sharing. The URL comes from the fragment arguments.
 * Views are bound in onCreateView, the WebView clients and the JavaScript interface are attached
 * in onViewCreated, and firstLoad loads the URL. Requests from the page arrive in JsBridgeHandler.
 * Login and share results come back later through dispatchChange, after the fragment registers
 * itself as an observer. shareResponseId is the state that links a share request from the page to
 * the success callback sent back to it.
 */
package com.ss.android.evvidex.main.controller

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.AccountManager
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.EvviDexHeaderHelper
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.BaseWebView
import com.ss.android.evvidex.common.base.JSBridge.BridgeResult
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.base.JSBridge.ImageListModel
import com.ss.android.evvidex.common.base.JSBridge.JSBridge
import com.ss.android.evvidex.common.base.JSBridge.JavascriptObject
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.observer.EventObserver
import com.ss.android.evvidex.common.observer.EventObserverUtils
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.evvidex.common.util.Utils
import platform.android.extension.findViewByIdCompat
import platform.nanoinject.NanoInject

@PageName("tab_home_webview")
class HomeTabWebFragment : BaseFragment(), EventObserver{
    /**
     * Events whose data is null or not a String are dropped. A login success reloads the page and
     * unregisters the observer. A share success answers the page's pending callback, unregisters,
     * and resets the id to 0 so a repeated event does not call back twice.
     */
    override fun dispatchChange(eventType: String, data: Any?) {
        if(data == null || data !is String)
            return
        when(eventType){
            "user_login_success" ->{
                firstLoad()
                EventObserverUtils.unregisterLoginObserver()
            }
            "share_comm_success" ->{
                runJsCallback(shareResponseId)
                EventObserverUtils.unregisterShareObserver()
                shareResponseId = 0
            }
        }
    }

    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var mBaseWebView: BaseWebView
    lateinit var mUrl: String
    /**
     * Holds the response_id of the page's last share request. A value of 0 or below means no
     * callback is pending, and runJsCallback skips it.
     */
    private var shareResponseId = 0
    /**
     * Together with lastLoadTime, remembers the last bridge link that was opened so
     * shouldOverrideUrlLoading can ignore a quick repeat of it.
     */
    private var lastUrl: String? = null
    /**
     * Passed to JavascriptObject. It is created with the looper of the thread that constructs the
     * fragment.
     */
    private val handler = Handler()
    /**
     * Sent as native_id in share triggers, and runNative acts only on requests that carry this
     * same value back.
     */
    private val nativeId = 10001
    private var lastLoadTime = System.currentTimeMillis()
    companion object HomeTabWebFragmentFactory{
        @JvmStatic
        fun newInstance(pageRefer: PageRefer, url: String): HomeTabWebFragment{
            return HomeTabWebFragment().apply { 
                arguments = newBundle(pageRefer).apply {
                    putString("url", url)
                }
            }
        }
    }

    private fun bindViews(view: View) {
        swipeLayout = view.findViewByIdCompat(R.id.home_tab_freshlayout) as SwipeRefreshLayout
        mBaseWebView = view.findViewByIdCompat(R.id.home_tab_webview) as BaseWebView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments, so instances should come from
        // newInstance.
        mUrl = arguments!!.getString("url")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState) as View
        // Binding here sets the lateinit views before onViewCreated and firstLoad use them.
        bindViews(view)
        return view
    }

    override fun getLayoutResId(): Int {
        return R.layout.fragment_home_tab_webview
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setLoadView(view.findViewByIdCompat(R.id.loading_view))
        // An empty URL shows the error state, but the rest of the setup still runs.
        if(TextUtils.isEmpty(mUrl)){
            showError()
        }
        swipeLayout.setProgressViewOffset(false, 0, 300)
        swipeLayout.setColorSchemeResources(R.color.theme_1)
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // When offline, the refresh spinner is cleared at once. Otherwise the spinner is
                // cleared by WebChromeClientImpl as the page nears completion.
                if(!Utils.isConnected(activity)){
                    swipeLayout.isRefreshing = false
                }else{
                    mBaseWebView.loadUrl(mUrl)
                }
            }
        })
        mBaseWebView.webViewClient = webViewClient
        mBaseWebView.webChromeClient = webChromeClient
        val jsObject = JavascriptObject(handler)
        jsObject.setJSBridge(jsBridge)
        // Exposes the bridge object to page scripts under the name given by mJSBridgeClassName.
        // Calls made through it reach jsBridge.
        mBaseWebView.addJavascriptInterface(jsObject, jsObject.mJSBridgeClassName)
    }


    /**
     * Used for the initial load, after a login, and for the refresh share button. It does nothing
     * when the URL is empty.
     */
    override fun firstLoad() {
        if(!TextUtils.isEmpty(mUrl)){
            mBaseWebView.loadUrl(mUrl)
        }
    }

    private val webViewClient = WebViewClientImpl()

    private inner class WebViewClientImpl : WebViewClient() {
        // URLs that BridgeUtil parses into a reference open native pages. All other URLs load
        // again in this WebView with the app headers. It always returns true, so the WebView never
        // navigates by itself. Example: the same link arrives at 1000 ms, then 1300 ms, then 1600
        // ms. The second is dropped because 300 < 500 and lastLoadTime stays at 1000. The third
        // opens because 600 >= 500.
        override fun shouldOverrideUrlLoading(view: WebView, pUrl: String): Boolean {
            val mReference = BridgeUtil.parseWebViewUrl(pUrl)
            if (mReference != null) {
                // Ignore the same link opened again within 500 ms
                if(TextUtils.equals(pUrl, lastUrl) && (System.currentTimeMillis() - lastLoadTime) < 500){
                    return true
                }
                lastLoadTime = System.currentTimeMillis()
                lastUrl = pUrl
                BridgeUtil.openPageFromType(activity, null, mReference, pageName)
            } else {
                view.loadUrl(pUrl, EvviDexHeaderHelper.headers())
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Connectivity decides between the no-connection state and the loaded state. The
            // app-info script is then injected on every finished page, using a javascript: URL on
            // releases older than KitKat.
            if(!Utils.isConnected(activity)){
                showNoConnect()
            }else{
                loadingFinished()
            }
            val setAppInfoJS = BridgeUtil.getSetAppInfoJS()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mBaseWebView.evaluateJavascript(setAppInfoJS, null)
            } else {
                mBaseWebView.loadUrl("javascript:$setAppInfoJS")
            }
            super.onPageFinished(view, url)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            // Shows the error state for any load error reported through this callback.
            showError()
        }
    }

    private val webChromeClient = WebChromeClientImpl()
    private inner class WebChromeClientImpl : WebChromeClient(){
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Stops the refresh spinner at 95% rather than waiting for 100%.
            if (newProgress >= 95) {
                swipeLayout.isRefreshing = false
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * obj is written out as JSON text. Example: btn "share" with {"type":"link"} gives
     * JSBridge.trigger('share',{"type":"link"}).
     */
    private fun triggerJs(btn: String,obj: JsonObject){
        val jsString = "JSBridge.trigger('$btn',$obj)"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mBaseWebView.evaluateJavascript(jsString, null)
        } else {
            mBaseWebView.loadUrl("javascript:$jsString")
        }
    }

    /**
     * Reports success to the page. Example: id 7 runs JSBridge.runJs(7,{"code":0,"message":""}).
     */
    private fun runJsCallback(responseId: Int){
        if(responseId > 0) {
            val obj = JsonObject()
            obj.addProperty("code", 0)
            obj.addProperty("message", "")
            val jsString = "JSBridge.runJs($responseId,$obj)"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mBaseWebView.evaluateJavascript(jsString, null)
            } else {
                mBaseWebView.loadUrl("javascript:$jsString")
            }
        }
    }

    /**
     * Called when a share dialog item is picked. "btn_refresh" reloads the page and sends no
     * callback. Any other button is sent to the page as a "share" trigger, with the button type as
     * platform plus nativeId and the pending response id, so the page can reply through runNative.
     */
    private fun handleShareItem(info: ShareDataInfo){
        mDialogFactory?.dismissShareDialog()
        var needCallBack = true
        when (info.shareBtnType) {
            "btn_refresh" ->{
                firstLoad()
                needCallBack = false
            }
        }
        if(needCallBack){
            if (mBaseWebView != null) {
                val type = info.shareBtnType
                val obj = JsonObject()
                obj.addProperty("type", "link")
                obj.addProperty("platform", type)
                obj.addProperty("native_id", nativeId)
                obj.addProperty("response_id", shareResponseId)
                triggerJs("share", obj)
            }
        }

    }

    private val jsBridge = JsBridgeHandler()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPageName(): String {
        // The loaded URL is reported as this page's name.
        return mUrl
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Given to the share dialog, so that selections reach handleShareItem.
     */
    private val shareDialogListener = object : ShareDialogFragment.ShareDialogListener {
        override fun onShareItemClick(info: ShareDataInfo) {
            handleShareItem(info)
        }
    }

    /**
     * Each override handles one bridge method called by the page. Results that are null, or that
     * have null data, are ignored wherever the code checks for them.
     */
    private inner class JsBridgeHandler : JSBridge() {

        override fun open(pBridgeResult: BridgeResult<ReferenceEntity>?) {
            if (pBridgeResult == null || pBridgeResult.data == null) {
                return
            }
            val data = pBridgeResult.data
            BridgeUtil.openPageFromType(activity, this@HomeTabWebFragment, data, pageName)
        }

        override fun close(pBridgeResult: BridgeResult<*>) {
            activity?.finish()
        }

        /**
         * When logged out, opens the login page and registers for the login event so
         * dispatchChange can reload the page afterwards. When already logged in, it reloads the
         * page at once.
         */
        override fun login(pBridgeResult: BridgeResult<*>?) {
            if (pBridgeResult == null) {
                return
            }
            if(!AccountManager.instance().isLogin()){
                val entity = ReferenceEntity()
                entity.type = "login"
                BridgeUtil.openPageFromType(activity, this@HomeTabWebFragment, entity, pageName)
                EventObserverUtils.registerLoginObserver(this@HomeTabWebFragment)
            }else{
                firstLoad()
            }
        }

        override fun share(pBridgeResult: BridgeResult<ReferenceEntity>?) {
            if (pBridgeResult == null || pBridgeResult.data == null) {
                return
            }
            val data = pBridgeResult.data
            // Stored before branching so that both the dialog path and the direct path can later
            // answer the page.
            shareResponseId = pBridgeResult.response_id
            // With no platform, the user picks one from the dialog, which leads to
            // handleShareItem. With a platform, sharing starts directly, and the observer is
            // registered only when the page asked for a callback.
            if(TextUtils.isEmpty(data.platform)){
                mDialogFactory.showShareCommDialog(shareDialogListener)
            }else{
                mDialogFactory.dismissShareDialog()
                ShareUtils.shareReference(this@HomeTabWebFragment, data, data.platform)
                if(pBridgeResult.response_id > 0) {
                    EventObserverUtils.registerShareObserver(this@HomeTabWebFragment)
                }
            }
        }

        override fun preview(pBridgeResult: BridgeResult<ImageListModel>?) {
            if (pBridgeResult == null || pBridgeResult.data == null)
                return
            IntentUtils.startImagePreViewActivity(activity, pBridgeResult.data.imageUrls, pBridgeResult.data.current, pageName)
        }

        /**
         * Acts only on replies carrying nativeId, which is the tag set by handleShareItem. It
         * turns the data JSON into a ReferenceEntity with the injected Gson and passes it back
         * through share() as a new "share" result.
         */
        override fun runNative(pBridgeResult: BridgeResult<JsonObject>) {
            val gson: Gson = NanoInject.instance().get(Gson::class.java)
            if (pBridgeResult.native_id == nativeId){
                mDialogFactory.dismissShareDialog()
                val type = object : TypeToken<ReferenceEntity>() {}.type
                val entity = gson.fromJson<ReferenceEntity>(pBridgeResult.data.toString(), type)
                val result = BridgeResult<ReferenceEntity>()
                result.method = "share"
                result.data = entity
                share(result)
            }
        }
    }
}
