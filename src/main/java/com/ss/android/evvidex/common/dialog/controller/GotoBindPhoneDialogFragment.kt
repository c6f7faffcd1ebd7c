/*
 * Shows a popup that asks the user to bind a phone number and logs what they choose. makeFragment
 * stores the referring page under "referer" in the arguments. onViewCreated wires two buttons,
 * bind and later, and each one dismisses the dialog and logs a click with a true or false flag.
 * onResume and onPause bracket the time the dialog is visible so that the stay can be logged.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ss.android.evvidex.R
import com.ss.android.evvidex.account.controller.BindPhoneNumberActivity
import com.ss.android.evvidex.account.view.LoginUIView
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.applog.StayPageLogHelper
import com.ss.android.evvidex.common.fragment.PageName

import platform.android.extension.findViewByIdCompat

/**
 *   引导用户绑定手机的对话弹层
 */
@PageName("cellphone_popover")
class GotoBindPhoneDialogFragment : BaseDialogFragment() {

    /**
     * Start of the current visible period in epoch milliseconds. It is set in onResume and read in
     * onPause, so each resume and pause pair logs one stay.
     */
    var enterTime: Long = 0

    companion object {
        @JvmStatic
        fun makeFragment(pageRefer: String): GotoBindPhoneDialogFragment {
            val dialog = GotoBindPhoneDialogFragment()
            val args = Bundle()
            args.putString("referer", pageRefer)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_goto_bind_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A ColorDrawable of 0 is fully transparent, so only the inflated layout shows and the
        // window's default background does not.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))

        //手机绑定
        val tvBind: View? = view.findViewByIdCompat(R.id.dialog_bind_phone_tv_bind)
        tvBind?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = activity?.run {
                    // activity?.run yields null when the fragment has no activity; otherwise it
                    // builds the bind intent with the third-party bind type.
                    BindPhoneNumberActivity.createIntent(this, LoginUIView.TYPE_BIND_THIRD_PART)
                }
                startActivity(intent)
                // dismissAllowingStateLoss is used instead of dismiss, so closing after the host
                // has saved its state does not throw.
                dismissAllowingStateLoss()
                ButtonClickLogHelper.clickBindPhone(true, pageName, pageRefer)
            }

        })

        //稍后
        val tvLater: View? = view.findViewByIdCompat(R.id.dialog_bind_phone_tv_later)
        tvLater?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismissAllowingStateLoss()
                ButtonClickLogHelper.clickBindPhone(false, pageName, pageRefer)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        enterTime = System.currentTimeMillis()
    }

    override fun onPause() {
        super.onPause()
        // The duration is now minus enterTime. For example, resumed at 10000 ms and paused at
        // 13500 ms logs 3500 ms.
        StayPageLogHelper.stayPage(enterTime, System.currentTimeMillis() - enterTime, pageName, pageRefer)
    }
}
