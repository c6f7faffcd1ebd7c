/*
 * Receives calls from page JavaScript through the JSBridge base class and turns each one into a
 * native step. Most handlers unwrap the BridgeResult payload and pass it to one of the assignable
 * action fields, which the hosting screen sets. For share, reward and wxpay, a nonzero response_id
 * is stored so the host can call the matching run...JSCallBack method once its native work
 * finishes. That method answers the page through runJSCallBack and resets the stored id to 0. Each
 * stored id therefore holds only the latest pending request and is answered once. runJSTrigger
 * pushes an event to the page without using any stored id.
 */
package com.ss.android.evvidex.common.base.webview

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.bytedance.bdtracker.WxPayRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.base.BaseWebView
import com.ss.android.evvidex.common.base.JSBridge.AppPayModel
import com.ss.android.evvidex.common.base.JSBridge.AppTTRdModel
import com.ss.android.evvidex.common.base.JSBridge.BridgeResult
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.base.JSBridge.ConfigModel
import com.ss.android.evvidex.common.base.JSBridge.ImageListModel
import com.ss.android.evvidex.common.base.JSBridge.JSBridge
import com.ss.android.evvidex.common.base.JSBridge.PostModel
import com.ss.android.evvidex.common.base.JSBridge.WXPayModel
import com.ss.android.evvidex.common.base.SwipeBackLayout
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.util.LogFacade
import com.ss.android.evvidex.common.util.WallpaperUtil

import java.lang.reflect.Type

import platform.android.util.ToastUtils
import platform.nanoinject.NanoInject
import platform.util.action.Action0
import platform.util.action.Action1
import platform.util.action.Action2

/**
 * @package com.ss.android.evvidex.common.base.webview
 * @description js interface
 */
class WebViewJSBridgeHelper(mActivity: BaseActivity, mBaseWebView: BaseWebView?) : JSBridge() {

    public var mActivity = mActivity
    public var mBaseWebView: BaseWebView? = mBaseWebView

    /**
     * Zero means no pending callback: a response_id equal to it is never stored, and each
     * run...JSCallBack method resets its id back to it after answering.
     */
    public val CALLBACK_ID_DEFAULT: Int = 0
    /**
     * The only native_id that runNative acts on; requests with any other native_id are ignored.
     */
    public val mShareNativeId: Int = 10001
    /**
     * Holds the response id of the latest share request waiting for runShareJSCallBack; a newer
     * nonzero id overwrites one that hasn't been answered yet.
     */
    public var mShareCallBackId: Int = CALLBACK_ID_DEFAULT
    private var mRewardCallBackId: Int = CALLBACK_ID_DEFAULT
    private var mWXPayCallBackId: Int = CALLBACK_ID_DEFAULT

    /**
     * These hooks are set by the host and each is null-checked, so an unset hook only skips that
     * step; the rest of the handler still runs.
     */
    var jsLoginAction: Action0? = null
    var jsConfigAction: Action1<ConfigModel>? = null
    var jsRefreshAction: Action0? = null
    var jsCloseAction: Action0? = null
    var jsShareAction: Action2<ReferenceEntity, Int>? = null
    var jsOpenTTAdAction: Action2<AppTTRdModel, Int>? = null
    var jsWXPayAction: Action2<WxPayRequest, Int>? = null
    var jsRewardAction: Action2<PostModel, Int>? = null
    var feishuAuthAction:Action0? = null

    /**
     * When gestureDisable is set, removes the swipe-back wrapper from the decor view and puts its
     * first child back in its place, then passes the model to jsConfigAction. A null result or
     * null data does nothing.
     */
    override fun config(result: BridgeResult<ConfigModel>?) {
        if (result != null) {
            val configModel: ConfigModel? = result.data
            if (configModel != null) {
                val autoPlay = configModel.autoPlay
                val gestureDisable = result.data.gestureDisable
                if (gestureDisable) {
                    val window = mActivity.window
                    var swipeBackLayout: SwipeBackLayout? = null
                    // If the decor view is not a ViewGroup, the cast gives null and nothing is
                    // unwrapped.
                    val rootLayout = window.decorView as? ViewGroup
                    if (rootLayout != null) {
                        swipeBackLayout = rootLayout.findViewById(R.id.swipe_back_layout)
                    }
                    if (swipeBackLayout != null && swipeBackLayout.childCount > 0) {
                        var oldContentView: View? = swipeBackLayout.getChildAt(0)
                        if (oldContentView != null) {
                            // The child must leave the wrapper before it is re-added, because
                            // ViewGroup.addView throws for a view that still has a parent.
                            swipeBackLayout.removeView(oldContentView)
                            if (rootLayout != null) {
                                rootLayout.removeView(swipeBackLayout)
                                rootLayout.addView(oldContentView)
                            }
                        }
                    }
                }
                if (jsConfigAction != null) {
                    jsConfigAction?.action(result.data)
                }
            }
        }
    }

    override fun open(result: BridgeResult<ReferenceEntity>?) {
        if (result != null) {
            if (result?.data != null) {
                BridgeUtil.openPageFromType(mActivity, null, result.data, mActivity.pageName)
            }
        }
    }

    override fun pageRefresh(pBridgeResult: BridgeResult<*>?) {
        if (jsRefreshAction != null) {
            jsRefreshAction?.action()
        }
    }

    override fun close(result: BridgeResult<*>) {
        if (jsCloseAction != null) {
            jsCloseAction?.action()
        }
    }

    override fun login(result: BridgeResult<*>?) {
        if (result != null) {
            if (jsLoginAction != null) {
                jsLoginAction?.action()
            }
        }
    }

    /**
     * Forwards the payload and response id to jsShareAction, then keeps a nonzero id for later.
     * For example, response_id 7 stays in mShareCallBackId until runShareJSCallBack sends 7 and
     * resets it to 0.
     */
    override fun share(result: BridgeResult<ReferenceEntity>?) {
        if (result != null) {
            if (result?.data != null) {
                if (jsShareAction != null) {
                    jsShareAction?.action(result.data, result.response_id)
                }
                if (result.response_id != CALLBACK_ID_DEFAULT) {
                    mShareCallBackId = result.response_id
                }
            }
        }
    }

    override fun preview(result: BridgeResult<ImageListModel>?) {
        if (result?.data != null) {
            IntentUtils.startImagePreViewActivity(mActivity, result.data.imageUrls, result.data.current, mActivity.pageName)
        }
    }

    /**
     * Logs the reward click with the post id, page name and refer before following the same
     * store-for-later pattern as share.
     */
    override fun reward(result: BridgeResult<PostModel>?) {
        if (result != null) {
            if (result?.data != null) {
                LogFacade.clickReward("", result.data.post_id, "", mActivity.pageName, mActivity.pageRefer)
                if (jsRewardAction != null) {
                    jsRewardAction?.action(result.data, result.response_id)
                }
                if (result.response_id != CALLBACK_ID_DEFAULT) {
                    mRewardCallBackId = result.response_id
                }
            }
        }
    }

    /**
     * Copies the payment fields one by one into a WxPayRequest. packageValue maps to packageName
     * and timeStamp to timestamp, and extData becomes the JSON string {"type":"wxpay"}.
     */
    override fun wxpay(result: BridgeResult<WXPayModel>?) {
        if (result != null) {
            if (result?.data != null) {
                val data = result.data
                var request = WxPayRequest()
                request.appId = data.appId
                request.partnerId = data.partnerId
                request.prepayId = data.prepayId
                request.packageName = data.packageValue
                request.nonceStr = data.nonceStr
                request.timestamp = data.timeStamp
                request.sign = data.sign
                var extData = JsonObject()
                extData.addProperty("type", "wxpay")
                request.extData = extData.toString()
                if (jsWXPayAction != null) {
                    jsWXPayAction?.action(request, result.response_id)
                }
                if (result.response_id != CALLBACK_ID_DEFAULT) {
                    mWXPayCallBackId = result.response_id
                }
            }
        }
    }

    /**
     * An empty imageId returns silently. Type "pay" with price 0 answers the page at once. Type
     * "download" answers only after WallpaperUtil reports a saved photo, and shows a toast first.
     * Any other type, or a nonzero price, does nothing.
     */
    override fun appPay(result: BridgeResult<AppPayModel>) {
        val resId = result.data.imageId
        if (TextUtils.isEmpty(resId)) {
            return
        }
        if (TextUtils.equals("pay", result.data.type) && result.data.price == 0) {
            runJSCallBack(mBaseWebView, result.response_id)
        } else if (TextUtils.equals("download", result.data.type)) {
            val url = String.format("https://evvidex.com/photo/%s/download-wall-paper/", resId)
            WallpaperUtil.downloadPhoto(mActivity, url, object : Action0 {
                override fun action() {
                    ToastUtils.show("壁纸已成功保存到本地相册", 1)
                    if (result.response_id != CALLBACK_ID_DEFAULT) {
                        runJSCallBack(mBaseWebView, result.response_id)
                    }
                }
            })
        }
    }

    /**
     * The response id is not stored here; the host must pass it back itself to
     * runOpenTTRdJSCallBack.
     */
    override fun openTTRd(result: BridgeResult<AppTTRdModel>?) {
        if (result != null) {
            if (result?.data != null) {
                jsOpenTTAdAction?.action(result.data,result.response_id)
            }
        }
    }

    /**
     * For native_id 10001, closes the share dialog, parses the JSON payload into a ReferenceEntity
     * with the injected Gson and hands it to jsShareAction. If the injector gives no Gson, the
     * null data is passed on as is.
     */
    override fun runNative(result: BridgeResult<JsonObject>) {
        val gson = NanoInject.instance().get(Gson::class.java)
        if (result.native_id == mShareNativeId) {
            mActivity.mDialogFactory.dismissShareDialog()
            val type: Type = object : TypeToken<ReferenceEntity>() {}.type
            var data = gson?.fromJson<ReferenceEntity>(result.data.toString(), type)
            if (jsShareAction != null) {
                jsShareAction?.action(data, result.response_id)
            }
        }
    }

    /**
     * Answers the stored share request, then clears it, so a second call sends id 0.
     */
    fun runShareJSCallBack() {
        runJSCallBack(mBaseWebView, mShareCallBackId)
        mShareCallBackId = CALLBACK_ID_DEFAULT
    }

    fun runRewardJSCallBack() {
        runJSCallBack(mBaseWebView, mRewardCallBackId)
        mRewardCallBackId = CALLBACK_ID_DEFAULT
    }

    fun runWXPayJSCallBack() {
        runJSCallBack(mBaseWebView, mWXPayCallBackId)
        mWXPayCallBackId = CALLBACK_ID_DEFAULT
    }

    fun runOpenTTRdJSCallBack(ttadCallBackId: Int) {
        runJSCallBack(mBaseWebView, ttadCallBackId)
    }

    /**
     * 不存储callbackid
     */
    fun runJSTrigger(method: String, data: JsonObject) {
        // For example, method "refresh" with data {"a":1} becomes
        // JSBridge.trigger('refresh',{"a":1}), because the JsonObject's toString inlines its JSON.
        val result = "JSBridge.trigger('$method',$data)"
        // evaluateJavascript is available only from API 19 (KITKAT); older versions run the same
        // script through a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mBaseWebView?.evaluateJavascript(result, null)
        } else {
            mBaseWebView?.loadUrl("javascript:$result")
        }
    }

    /**
     * The base-class handling runs before the host hook.
     */
    override fun feishuAuthSuccess() {
        super.feishuAuthSuccess()
        feishuAuthAction?.action()
    }
}
