/*
 * Supplies a layout to the base confirm dialog, centers it in onCreate, and wires the cancel and
 * confirm buttons found in mRootView. Only confirm reaches the listener kept by
 * onReceiveDialogListener.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.applog.ButtonClickLogHelper
import com.ss.android.evvidex.common.fragment.PageName

/**
 * 确认弹窗DialogFragment
 */
@PageName("dialog_confirm")
class RedPacketCloseDialogFragment : BaseConfirmDialogFragment() {

    var mListener: RedPacketConfirmDialogFragmentListener? = null

    /**
     * The listener is kept only when it implements RedPacketConfirmDialogFragmentListener. Any
     * other listener reaches only the base class, and confirm then notifies nothing here.
     */
    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        super.onReceiveDialogListener(listener)
        if (listener is RedPacketConfirmDialogFragmentListener) {
            mListener = listener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMDialogGravity(Gravity.CENTER)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Cancel logs 0 for the click and dismisses, and it never calls the listener.
        mRootView?.findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ButtonClickLogHelper.clickRedPacket(0, pageName,pageRefer)
                this@RedPacketCloseDialogFragment.dismiss()
            }
        })

        // Confirm requests dismissal first, then notifies the listener, then logs 1.
        mRootView?.findViewById<TextView>(R.id.btn_confirm)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                mListener?.onConfirmClick()
                ButtonClickLogHelper.clickRedPacket(1, pageName,pageRefer)
            }
        })
    }

    interface RedPacketConfirmDialogFragmentListener : BaseDialogListener {

        fun onConfirmClick()
    }

    companion object {

        /**
         * The arguments are an empty bundle, and nothing in this class reads from them.
         */
        fun makeFragment(): RedPacketCloseDialogFragment {
            val fragment = RedPacketCloseDialogFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_main_red_packet_close
    }
}
