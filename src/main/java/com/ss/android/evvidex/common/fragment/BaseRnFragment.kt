/*
 * Base fragment that hosts a React Native root view and answers the JS bridge callbacks. onCreate
 * builds mHandler. onCreateView then takes the root view from the superclass layout, runs the init
 * hook and schedules an update check for channelName two seconds later. Pause, resume and destroy
 * are forwarded to mReactInstanceManager, which subclasses must assign. Gesture open and close
 * requests are queued through mHandler, and handleMsg wraps or unwraps the activity content in a
 * SwipeBackLayout. Share, open-page and close-page callbacks go to the dialog factory, BridgeUtil
 * and the activity.
 */
package com.ss.android.evvidex.common.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bytedance.common.utility.UIUtils
import com.bytedance.common.utility.collection.WeakHandler
import com.facebook.react.ReactActivity
import com.facebook.react.ReactInstanceManager
import com.facebook.react.ReactRootView
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.base.JSBridge.BridgeUtil
import com.ss.android.evvidex.common.base.SwipeBackLayout
import com.ss.android.evvidex.common.base.TCReactNativeObject
import com.ss.android.evvidex.common.dialog.controller.ShareDialogFragment
import com.ss.android.evvidex.common.entity.ReferenceEntity
import com.ss.android.evvidex.common.model.bean.ShareDataInfo
import com.ss.android.evvidex.common.rn.IRNModel
import com.ss.android.evvidex.common.rn.RNCallback
import com.ss.android.evvidex.common.share.ShareUtils
import com.ss.android.ui.tools.ViewInflater

import platform.android.extension.findViewByIdCompat

abstract class BaseRnFragment : BaseFragment(), WeakHandler.IHandler , DefaultHardwareBackBtnHandler, IRNModel, RNCallback {

    /**
     * Set in onCreate; checkPatch and the gesture calls need onCreate to have run first, or the
     * lateinit access throws.
     */
    private lateinit var mHandler: WeakHandler

    // 开启手势
    private val MSG_WHAT_OPEN_GESTURE = 1
    // 关闭手势
    private val MSG_WHAT_CLOSE_GESTURE = 2


    /**
     * Stays null unless a subclass assigns it; while it is null, the lifecycle calls below skip
     * the React lifecycle.
     */
    protected var mReactInstanceManager: ReactInstanceManager? = null
    protected var mReactRootView: ReactRootView? = null

    /**
     * Example: "home" becomes "home_android", while "home_android" is returned unchanged.
     */
    override fun getChannelName(): String {
        val moduleName = moduleName
        return if (!moduleName.endsWith("_android")) moduleName + "_android" else moduleName
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        mHandler = WeakHandler(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        // Throws if the superclass returns no view or its layout lacks react_root_view, since both
        // casts are to non-null types.
        val view = super.onCreateView(inflater, container, bundle) as View

        mReactRootView = view.findViewById<View>(R.id.react_root_view) as ReactRootView
        // Runs after mReactRootView is set, so overrides can use it.
        init()
        checkPatch()
        return view
    }

    open fun init() {
    }

    private fun checkPatch() {
        // 延时2000ms检测更新
        mHandler.postDelayed({ TCReactNativeObject.checkUpdate(arrayOf(channelName)) }, 2000)
    }

    override fun invokeDefaultOnBackPressed() {
        val activity = activity
        activity?.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        mReactInstanceManager?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Passing this makes React's default back action call invokeDefaultOnBackPressed, which
        // goes to the activity.
        mReactInstanceManager?.onResume(activity, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mReactInstanceManager?.onDestroy()
        // onDestroy always runs; the root view is detached here only when the host is not a
        // ReactActivity.
        if (activity !is ReactActivity) {
            mReactRootView?.let { mReactInstanceManager?.detachRootView(it) }
        }
    }

    override fun moreOperate(msg: String?, url: String?, title: String?, content: String?, image_url: String?) {
        mDialogFactory.showShareCommDialog(object : ShareDialogFragment.ShareDialogListener{
            override fun onShareItemClick(info: ShareDataInfo?) {
                try {
                    // A null info throws before the item handler runs; the exception is printed
                    // and nothing else happens.
                    shareDialogItemClick(info!!, msg, url, title, content, image_url)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /*** 分享弹层item点击事件
     */
    private fun shareDialogItemClick(selectedData: ShareDataInfo, type: String?, url: String?, title: String?, content: String?, image_url: String?) {
        mDialogFactory.dismissShareDialog()
        val shareBtnType = selectedData.shareBtnType
        // "btn_refresh" calls the refresh hook; any other button builds a ReferenceEntity, but
        // sharing happens only when the msg argument is "link".
        when (shareBtnType) {
            "btn_refresh" -> refresh()
            else -> {
                val entity = ReferenceEntity()
                entity.url = url
                entity.title = title
                entity.content = content
                entity.image_url = image_url
                entity.platform = shareBtnType
                if (type == "link") {
                    // The cast throws if the subclass does not implement PageRefer; moreOperate's
                    // catch prints it.
                    ShareUtils.shareReference(this as PageRefer, entity, shareBtnType)
                }
            }
        }
    }

    open fun refresh() {
    }

    override fun open(type: String?, id: String?, siteId: String?) {
        var entity = ReferenceEntity()
        entity.type = type
        // A null id becomes the text "null", since Kotlin's toString on a null reference returns
        // that string.
        entity.id = id.toString()
        // site_id is filled only for a non-empty siteId.
        if (!siteId.isNullOrEmpty()) {
            entity.site_id = siteId.toString()
        }
        BridgeUtil.openPageFromType(activity, null, entity, pageName)
    }

    override fun popViewController() {
        activity?.finish();
    }

    override fun closeGesture() {
        // Both gesture calls only queue a message; the view changes happen later in handleMsg.
        mHandler.sendEmptyMessage(MSG_WHAT_CLOSE_GESTURE)
    }

    override fun openGesture() {
        mHandler.sendEmptyMessage(MSG_WHAT_OPEN_GESTURE)
    }

    override fun handleMsg(msg: Message?) {
        val  contentView: ViewGroup?
        if (msg?.what == MSG_WHAT_OPEN_GESTURE) {
            contentView = (activity?.findViewByIdCompat<View>(android.R.id.content) as ViewGroup?)
            // Moves the first child of android.R.id.content into a SwipeBackLayout inflated from
            // base_swipe_layout and attached to the activity.
            if (contentView != null && contentView.childCount > 0) {
                val oldContent = contentView.getChildAt(0)
                contentView.removeView(oldContent)

                //初始化SwipeBackLayout 并attach到Activity
                val mSwipeBackLayout: SwipeBackLayout?
                mSwipeBackLayout = ViewInflater.inflate(contentView, R.layout.base_swipe_layout) as SwipeBackLayout?
                mSwipeBackLayout?.attachToActivity(activity, true)
                mSwipeBackLayout?.addView(oldContent)

                oldContent.fitsSystemWindows = true
                // On Xiaomi devices with API 23 or later, the moved content also gets top padding
                // equal to the status bar height.
                if (Build.MANUFACTURER == "Xiaomi" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    oldContent.setPadding(0, UIUtils.getStatusBarHeight(activity as Context?), 0, 0)
                }
            }
        } else if (msg?.what == MSG_WHAT_CLOSE_GESTURE) {
            // Reverses the open step: it finds swipe_back_layout, moves its first child back under
            // content and removes the wrapper; with no wrapper, nothing changes.
            contentView = (activity?.findViewByIdCompat<View>(android.R.id.content) as ViewGroup?) ?: return
            val swipeBackLayout = contentView.findViewByIdCompat<View>(R.id.swipe_back_layout) as SwipeBackLayout?
            if (swipeBackLayout != null && swipeBackLayout.childCount > 0) {
                val child = swipeBackLayout.getChildAt(0)
                if (child != null) {
                    swipeBackLayout.removeView(child)
                    child.fitsSystemWindows = true
                    contentView.removeView(swipeBackLayout)
                    contentView.addView(child)
                }
            }
        }
    }

    /**
     * Empty default; subclasses override it for their first data load.
     */
    override fun firstLoad() {
    }
}
