/*
 * Shows the authorization confirmation page. On creation it asks the server for the current
 * binding info and fills in a description that includes the phone number; the confirm button then
 * asks the server to bind. Both requests go through LorriRenApi with JsonResponseHandler callbacks
 * tied to this fragment's lifecycle, and they share the bindInfo field. loadBindInfo writes that
 * field, and the bind success handler reads it to choose between a success dialog and going
 * straight to the home tab. The two terms links open fixed pages in a web view activity.
 */
package com.ss.android.evvidex.lorriren.authorize

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.bytedance.bdtracker.LorriRenApi
import com.bytedance.bdtracker.PageEvent
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.app.IntentUtils
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.base.BaseFragment
import com.ss.android.evvidex.common.dialog.controller.TCDialogs
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.lorriren.agent.BindLorriRenInfo
import com.ss.android.evvidex.lorriren.bind.BindLorrirenResult
import com.ss.android.evvidex.lorriren.home.LorrirenHomeTabActivity

import de.greenrobot.event.EventBus

import platform.android.extension.bind
import platform.android.extension.setVisible
import platform.http.PageLifecycle
import platform.http.responsehandler.HttpToastUtils
import platform.http.responsehandler.JsonResponseHandler

@PageName("cloudalbum_confirm_authorization")
class EverAuthorizeFragment : BaseFragment() {

    /**
     * Resolved from the inflated layout by the bind delegate; it is nullable, so every use goes
     * through a safe call.
     */
    private val mDescView : TextView? by bind(R.id.ever_authorize_tv_account)

    /**
     * Stays null until checkBind succeeds, and the confirm handler reads it when the bind response
     * arrives.
     */
    private var bindInfo: BindLorriRenInfo? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_ever_authorize
    }

    override fun initializeView(view: View, savedInstanceState: Bundle?) {
        super.initializeView(view, savedInstanceState)
        // The lambda runs only from checkBind's success callback, after bindInfo has been set;
        // until then the description keeps the visibility the layout gives it.
        loadBindInfo {
            bindInfo?.let { info ->
                if (!TextUtils.isEmpty(info.mobileNumber)) {
                    mDescView?.run {
                        // isRegister picks the wording: true uses the bind text and false the
                        // create text, each formatted with the same mobile number.
                        text = if (info.isRegister) {
                            getString(R.string.ever_authorize_bind_logic_desc, info.mobileNumber)
                        } else {
                            getString(R.string.ever_authorize_create_logic_desc, info.mobileNumber)
                        }
                        setVisible(true)
                    }
                } else {
                    // A null or empty mobileNumber hides the description rather than showing the
                    // text with no number in it.
                    mDescView?.setVisible(false)
                }
            }
        }

        // Both terms links need an attached activity; after the fragment detaches, a tap does
        // nothing.
        view.findViewById<View>(R.id.ever_authorize_tv_user_terms).setOnClickListener {
            activity?.let {
                IntentUtils.startWebViewActivity(it, "https://web.lorriren.cn/policies/privacy.html")
            }
        }

        view.findViewById<View>(R.id.ever_authorize_tv_privacy_terms).setOnClickListener {
            activity?.let {
                IntentUtils.startWebViewActivity(it, "https://web.lorriren.cn/policies/secret_privacy.html")
            }
        }

        view.findViewById<View>(R.id.ever_authorize_tv_goto_bind).setOnClickListener {
            ButtonClickLogHelper.clickLorrirenConfirmAuthorize()
            LorriRenApi.bindLorriRen(object : JsonResponseHandler<BindLorrirenResult>() {
                override fun success(data: BindLorrirenResult) {
                    // A response that parses but has success false shows a failure toast and
                    // leaves the page open for another try.
                    if (data.success) {
                        // Posted on the default EventBus before the activity checks, so
                        // subscribers hear of the bind even when this page is already finishing.
                        EventBus.getDefault().post(PageEvent(1))
                        activity?.let { activity ->
                            if (activity.isFinishing) {
                                // This returns from success itself, so on a finishing activity
                                // neither the dialog nor the home tab launch happens.
                                return
                            }

                            // bindInfo is read here at tap time, not captured earlier. If the
                            // confirm button is tapped before loadBindInfo succeeds, bindInfo is
                            // null. Then no dialog appears; the home page opens and this activity finishes.
                            if (!TextUtils.isEmpty(bindInfo?.mobileNumber)) {
                                val title = if (bindInfo?.isRegister == true){
                                    getString(R.string.lorriren_success_bind_hint_string,bindInfo?.mobileNumber)
                                }else{
                                    getString(R.string.lorriren_success_create_hint_string,bindInfo?.mobileNumber)
                                }
                                // The dialog's confirm button opens the home tab, and any
                                // dismissal finishes this activity through setWhenDismiss; closing
                                // with the close icon therefore finishes the activity without
                                // opening home.
                                Theme1ConfirmDialogFragment.Builder()
                                    .setPageName("ever_authorize_success_dialog")
                                    .setPageRefer(pageName)
                                    .setTitle(title)
                                    .setImageResource(R.drawable.lorriren_icon)
                                    .setConfirmButton(getString(R.string.tc_i_know), View.OnClickListener {
                                        ButtonClickLogHelper.clickLorrirenConfirmAuthorizeDialog()
                                        startActivity(LorrirenHomeTabActivity.buildIntent(pageName))
                                    })
                                    .setWhenDismiss { activity.finish() }
                                    .build()
                                    .run {
                                        // Shown under the tag ever_authorize_success with this
                                        // fragment as host.
                                        TCDialogs.show(this@EverAuthorizeFragment, this, "ever_authorize_success")
                                    }
                            } else {
                                // With no number to show there is no dialog, so the home tab opens
                                // and the activity finishes at once.
                                startActivity(LorrirenHomeTabActivity.buildIntent(pageName))
                                activity.finish()
                            }
                        }
                    } else {
                        HttpToastUtils.show(R.string.lorriren_bind_failed)
                    }
                }

                override fun lifecycle(): PageLifecycle? {
                    return this@EverAuthorizeFragment
                }
            })
        }
    }

    /**
     * The callback runs only from success, so a failed checkBind leaves bindInfo null and the
     * callback is never called.
     */
    private fun loadBindInfo(callback: () -> Unit) {
        LorriRenApi.checkBind(object : JsonResponseHandler<BindLorriRenInfo>() {
            override fun success(data: BindLorriRenInfo) {
                // Assigned before the callback so that the callback can read it.
                bindInfo = data
                callback()
            }

            override fun lifecycle(): PageLifecycle? {
                return this@EverAuthorizeFragment
            }
        })
    }

    /**
     * Left empty because all loading starts from initializeView.
     */
    override fun firstLoad() {
    }
}
