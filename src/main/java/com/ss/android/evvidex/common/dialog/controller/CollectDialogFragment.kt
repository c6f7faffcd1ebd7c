/*
 * Builds the post-collected dialog from two flags that makeFragment stores. Each flag adds one
 * button when it is false, so the dialog shows the close button alone or with one or two more.
 * Taps go to the listener kept by onReceiveDialogListener, and the close button only dismisses.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName

/**
 * Shown after a post was collected: offers to like the post (when it is not liked yet) and to
 * follow its author (unless ignoreFollow, when the user follows already).
 */
@PageName("dialog_collect_success")
class CollectDialogFragment : BaseDialogFragment() {

    interface CollectDialogListener : BaseDialogListener {
        fun onLikeClick(isLike: Boolean) {}

        fun onFollowClick(isFollow: Boolean) {}
    }

    /**
     * Stays null until a listener of this type arrives; a tap before then closes the dialog and
     * reaches no one.
     */
    private var mListener: CollectDialogListener? = null

    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is CollectDialogListener) {
            mListener = listener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The flag stored under KEY_SHOW_SHARE is read as liked: makeFragment(showShare = false,
        // …) shows the like button, and true hides it.
        val liked = arguments?.getBoolean(KEY_SHOW_SHARE) ?: false
        val ignoreFollow = arguments?.getBoolean(KEY_IGNORE_FOLLOW) ?: false
        val builder = AlertDialog.Builder(requireActivity()).setMessage("收藏成功")
        if (!liked) {
            builder.setPositiveButton("点赞") { _, _ -> mListener?.onLikeClick(true) }
        }
        // ignoreFollow true drops the follow button; missing arguments read as false, so both
        // extra buttons then show.
        if (!ignoreFollow) {
            builder.setNeutralButton("关注作者") { _, _ -> mListener?.onFollowClick(true) }
        }
        builder.setNegativeButton("关闭", null)
        return builder.create()
    }

    companion object {
        private const val KEY_SHOW_SHARE = "show_share"
        private const val KEY_IGNORE_FOLLOW = "ignore_follow"

        fun makeFragment(showShare: Boolean, ignoreFollow: Boolean): CollectDialogFragment {
            val fragment = CollectDialogFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_SHOW_SHARE, showShare)
                putBoolean(KEY_IGNORE_FOLLOW, ignoreFollow)
            }
            return fragment
        }
    }
}
