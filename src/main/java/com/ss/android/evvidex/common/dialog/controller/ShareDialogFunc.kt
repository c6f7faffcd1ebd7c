package com.ss.android.evvidex.common.dialog.controller

import com.ss.android.evvidex.common.model.bean.ShareDataInfo

/**
 * An entry of the share dialog that runs its own action instead of going to the dialog's
 * listener. The dialog shows the entry when showEntry is true and getShareDataInfo is not null.
 */
abstract class ShareDialogFunc(protected val mShareDialogFragment: ShareDialogFragment) {

    interface OnActionStateListener {
        fun onActionStart(info: ShareDataInfo)

        fun onActionDone(info: ShareDataInfo, success: Boolean)
    }

    abstract fun getShareDataInfo(): ShareDataInfo?

    abstract fun showEntry(): Boolean

    abstract fun doAction(actionListener: OnActionStateListener?)
}
