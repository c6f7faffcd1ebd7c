/*
 * Shows the fixed REASONS as list items. A tap sends the chosen reason's text, the type and the
 * source page to the report URL for the post, then logs the type, the reason's position and the
 * post id. The three values come from the arguments makeFragment stores, and each defaults to an
 * empty string.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName
import com.ss.android.evvidex.common.http.Urls
import com.ss.android.evvidex.common.util.LogFacade
import platform.android.util.ToastUtils
import platform.http.HttpAgent
import platform.http.responsehandler.SimpleJsonResponseHandler

/**
 * Lists the reasons a post can be reported for; the chosen reason is sent for the post and
 * logged with the page the report came from.
 */
@PageName("dialog_report")
class ReportDialogFragment : BaseDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val from = arguments?.getString(KEY_FROM) ?: ""
        val postId = arguments?.getString(KEY_POST_ID) ?: ""
        val type = arguments?.getString(KEY_TYPE) ?: ""
        // Picking an item closes the list dialog and calls report with that item's index.
        return AlertDialog.Builder(requireActivity())
            .setTitle("举报")
            .setItems(REASONS) { _, which -> report(from, postId, type, which) }
            .setNegativeButton("取消", null)
            .create()
    }

    private fun report(from: String, postId: String, type: String, reason: Int) {
        val params = HashMap<String, String>()
        params["reason"] = REASONS[reason]
        params["type"] = type
        params["from"] = from
        // The post id is formatted into the URL template. Only success is overridden here, so only
        // a successful response shows the toast.
        HttpAgent.post(String.format(Urls.TC_POST_POSTS_REPORT, postId), params, object : SimpleJsonResponseHandler() {
            override fun success() {
                ToastUtils.show("举报成功")
            }
        })
        // Logged right after the request is started, not from the success callback, so the
        // reason's position is logged whatever the response.
        LogFacade.report(type, reason.toString(), postId)
    }

    companion object {
        private const val KEY_FROM = "from"
        private const val KEY_POST_ID = "post_id"
        private const val KEY_TYPE = "type"

        /**
         * Order matters: a tapped row's index is both the key into this array for the text that is
         * sent and the number that is logged.
         */
        val REASONS = arrayOf("色情低俗", "政治敏感", "广告营销", "抄袭盗图", "人身攻击", "其他")

        fun makeFragment(from: String?, postId: String?, type: String?): ReportDialogFragment {
            val fragment = ReportDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_FROM, from)
                putString(KEY_POST_ID, postId)
                putString(KEY_TYPE, type)
            }
            return fragment
        }
    }
}
