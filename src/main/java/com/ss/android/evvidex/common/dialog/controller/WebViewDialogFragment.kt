/*
 * Builds an alert dialog from the arguments stored by makeFragment, optionally embedding a WebView
 * that loads the given URL. Pressing the positive button posts a WebViewRefreshEvent on the
 * default EventBus. The WebView made in onCreateDialog is kept in a field so that onDestroyView
 * can stop and destroy it.
 */
package com.ss.android.evvidex.common.dialog.controller

import android.app.Dialog
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.ss.android.evvidex.common.fragment.PageName
import de.greenrobot.event.EventBus

/**
 * A web page in a dialog, under a title, with a confirm and a cancel button. With show false
 * the page is not loaded and only the title shows. Confirming asks the web page behind to
 * reload (WebViewRefreshEvent).
 */
@PageName("dialog_web_view")
class WebViewDialogFragment : BaseDialogFragment() {

    /**
     * Set only when a page was loaded; null otherwise and after the view is destroyed.
     */
    private var webView: WebView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments ?: Bundle()
        val builder = AlertDialog.Builder(requireActivity())
            .setTitle(args.getString(KEY_TITLE) ?: "")
            .setPositiveButton(args.getString(KEY_POSITIVE) ?: "确定") { _, _ ->
                EventBus.getDefault().post(WebViewRefreshEvent())
            }
            .setNegativeButton(args.getString(KEY_NEGATIVE) ?: "取消", null)
        val url = args.getString(KEY_URL)
        // Needs both the show flag and a non-empty URL; if either is missing the dialog has no
        // custom view.
        if (args.getBoolean(KEY_SHOW) && !url.isNullOrEmpty()) {
            builder.setView(WebView(requireActivity()).apply { loadUrl(url) }.also { webView = it })
        }
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stopping before destroy halts any pending load, and clearing the field afterwards drops
        // the fragment's reference to the destroyed view.
        webView?.let {
            it.stopLoading()
            it.destroy()
        }
        webView = null
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_SHOW = "show"
        private const val KEY_TITLE = "title"
        private const val KEY_POSITIVE = "positive"
        private const val KEY_NEGATIVE = "negative"

        fun makeFragment(url: String?, show: Boolean, topTitle: String?, positiveMsg: String?,
                         negativeMsg: String?): WebViewDialogFragment {
            val fragment = WebViewDialogFragment()
            fragment.arguments = Bundle().apply {
                putString(KEY_URL, url)
                putBoolean(KEY_SHOW, show)
                putString(KEY_TITLE, topTitle)
                putString(KEY_POSITIVE, positiveMsg)
                putString(KEY_NEGATIVE, negativeMsg)
            }
            return fragment
        }
    }
}
