/*
 * Shows a two-button dialog, without a title, from dialog_feishu_auth_confirm. The caller sets the
 * confirm action before showing it. The confirm button dismisses first and then runs the action;
 * the cancel button only dismisses.
 */
package com.ss.android.evvidex.detail.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.dialog.controller.BaseDialogFragment
import platform.util.action.Action0

/**
 * Asks before the event page sends the user to Lark (Feishu) to authorize; confirm runs the
 * confirm action, both buttons close the dialog.
 */
class FeishuAuthConfirmDialog : BaseDialogFragment() {

    /**
     * Held only in this instance, not in the arguments, so after the fragment is recreated it is
     * null until set again, and confirm then only closes the dialog.
     */
    private var confirmAction: Action0? = null

    fun setConfirmAction(action: Action0?) {
        confirmAction = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_feishu_auth_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.dialog_feishu_auth_tv_confirm)!!.setOnClickListener {
            // dismissAllowingStateLoss lets a tap close the dialog even after the host has saved
            // its state.
            dismissAllowingStateLoss()
            confirmAction?.action()
        }
        view.findViewById<View>(R.id.dialog_feishu_auth_tv_cancel)!!.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
