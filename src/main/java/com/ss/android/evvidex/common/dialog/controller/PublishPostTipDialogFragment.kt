/*
 * Builds the publish tip from three values that makeFragment stores: a publish flag, a feed card
 * and the tip text. The go-to-post button is always added. The two share buttons are added only
 * when the flag is true, each calling onShareClick with its own share type string. The window is
 * anchored to the top edge.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.model.bean.FeedCard

/**
 * Shown after a post was published (or unpublished): the tip, a button to go to the post and,
 * for a publish, buttons to share it to WeChat friends or moments.
 */
@PageName("dialog_publish_post_tip")
class PublishPostTipDialogFragment : BaseDialogFragment() {

    interface PublishPostDialogListener : BaseDialogListener {
        fun onPostClick()

        fun onShareClick(shareType: String)
    }

    private var mListener: PublishPostDialogListener? = null

    override fun onReceiveDialogListener(listener: BaseDialogListener) {
        if (listener is PublishPostDialogListener) {
            mListener = listener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Defaults to true with no arguments, so the share buttons show unless makeFragment was
        // given false.
        val isPublish = arguments?.getBoolean(KEY_PUBLISH) ?: true
        val builder = AlertDialog.Builder(requireActivity())
            .setMessage(arguments?.getString(KEY_TIP) ?: "")
            .setPositiveButton("去看看") { _, _ -> mListener?.onPostClick() }
        if (isPublish) {
            // The listener tells the two shares apart only by this string: "weixinfriend" for the
            // negative button and "weixin" for the neutral one.
            builder.setNegativeButton("微信好友") { _, _ -> mListener?.onShareClick("weixinfriend") }
            builder.setNeutralButton("朋友圈") { _, _ -> mListener?.onShareClick("weixin") }
        }
        val dialog = builder.create()
        // The window may be null, and then the dialog keeps its default position.
        dialog.window?.setGravity(Gravity.TOP)
        return dialog
    }

    companion object {
        private const val KEY_PUBLISH = "is_publish"
        private const val KEY_FEED_CARD = "feed_card"
        private const val KEY_TIP = "tip_content"

        fun makeFragment(isPublish: Boolean, feedCard: FeedCard?, tipContent: String?): PublishPostTipDialogFragment {
            val fragment = PublishPostTipDialogFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(KEY_PUBLISH, isPublish)
                putSerializable(KEY_FEED_CARD, feedCard)
                putString(KEY_TIP, tipContent)
            }
            return fragment
        }
    }
}
