/*
 * On confirmation in the bottom confirm dialog, calls BlogDetailPicFragment.loadPostInfo with the
 * listener's fragment, its post id and its page name.
 */
package com.ss.android.evvidex.detail.controller

import com.ss.android.evvidex.common.dialog.controller.ConfirmBottomDialogFragment

class DeleteConfirmListener(private val listener: ShareItemListener) : ConfirmBottomDialogFragment.ConfirmBottomDialogListener {
    override fun onConfirmClick() {
        BlogDetailPicFragment.loadPostInfo(listener.fragment,
                BlogDetailPicFragment.getPostId(listener.fragment), listener.fragment.pageName)
    }
}
