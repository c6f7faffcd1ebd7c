/*
 * Non-cancelable dialog showing a personal information protection notice, with a link to the full
 * policy and a confirm button. Confirm logs the click, records in shared preferences that the
 * guide has been shown, and dismisses the dialog; the full-text link opens the policy page in
 * WebViewActivity. onStart makes the window full width with 27dp side margins on the root view. A
 * DismissListener received through onReceiveDialogListener is told when the dialog is dismissed.
 */
package com.ss.android.evvidex.account.controller

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.WebViewActivity
import com.ss.android.evvidex.common.app.newBundle
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.dialog.controller.BaseConfirmDialogFragment
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.util.sharedpref.SharedPrefTipUtils
import com.ss.android.evvidex.common.view.explore.HeaderUtils
import android.content.DialogInterface
import platform.android.extension.bind
import platform.android.extension.noDoubleClick
import rx.functions.Action1

@PageName("personal_info_protect_guide")
class PersonalInfoProtectGuideDialogFragment : BaseConfirmDialogFragment() {


    /**
     * Both views are resolved by id through bind and are nullable, so every use goes through a
     * safe call.
     */
    private val viewAllTv: TextView? by bind(R.id.tv_view_full)
    private val confirmTv: TextView? by bind(R.id.tv_confirm)

    /**
     * Only a received listener of this type is kept and notified on dismiss.
     */
    interface DismissListener : BaseDialogFragment.BaseDialogListener {
        fun onDismiss()
    }

    private var listener: DismissListener? = null

    companion object {

        @JvmStatic
        fun newInstance(pageRefer: PageRefer): PersonalInfoProtectGuideDialogFragment {
            val fragment = PersonalInfoProtectGuideDialogFragment()
            val bundle = newBundle(pageRefer)
            // The arguments carry the page refer and a not-cancelable flag for the base dialog.
            BaseDialogFragment.putCancelableParam(bundle, false)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background lets the layout's own background show around the
        // content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewAllTv?.noDoubleClick(Action1 {
            activity?.let {
                WebViewActivity.gotoPolicyActivity(it, this)
            }
        })
        confirmTv?.noDoubleClick(Action1 {
            ButtonClickLogHelper.clickPrivacyConfirm(pageRefer)
            // The shown flag is written before dismissing, so it is recorded even if the dismissal
            // is lost with state.
            SharedPrefTipUtils.personalInfoProtectGuideHasShow = true
            // Dismissing with state loss allowed avoids an exception if the host's state is
            // already saved.
            dismissAllowingStateLoss()
        })
    }

    override fun onStart() {
        super.onStart()
        activity?.let {
            // No window sizing is done while the host activity is finishing.
            if (it.isFinishing) {
                return
            }
            val dm = DisplayMetrics()
            it.windowManager.defaultDisplay.getMetrics(dm)
            dialog?.window?.apply {
                // The window fills the screen width and wraps its content height.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                mRootView?.layoutParams?.let { params ->
                    if (params is ViewGroup.MarginLayoutParams) {
                        // Both horizontal margins of the root view get the same 27dp value,
                        // converted to pixels by HeaderUtils.dp2px.
                        val dp27 = HeaderUtils.dp2px(EvviDexApplication.instance(), 27f)
                        params.leftMargin = dp27
                        params.rightMargin = dp27
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_fragment_personal_info_protect_guide
    }

    override fun onReceiveDialogListener(listener: BaseDialogFragment.BaseDialogListener) {
        super.onReceiveDialogListener(listener)
        // Other listener types still reach the base class but are not stored here.
        if (listener is DismissListener) {
            this.listener = listener
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // The listener is called after the base dismissal handling; with no listener nothing more
        // happens.
        listener?.onDismiss()
    }

}
