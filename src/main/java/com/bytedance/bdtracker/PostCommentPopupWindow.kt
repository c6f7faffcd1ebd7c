/*
 * Builds a popup around the comment list's content view on each show(), sized to 70% of the screen
 * height and anchored at the bottom of the decor view. Closing it by any route destroys the list,
 * detaches its view and forgets the window, so a later show() builds a fresh popup.
 */
package com.bytedance.bdtracker

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * Shows the comment list of one post (PostCommentListViewWrapper) in a popup window at the bottom
 * of the activity. refresh() closes it and lets the list go.
 */
class PostCommentPopupWindow(
    private val activity: Activity,
    theme: PostCommentListViewWrapper.CommentTheme,
    val post: PostCard,
    private val openCommentInput: Boolean,
    private val referId: String?,
    private val pageRefer: String,
    private val onFinish: (() -> Unit)?
) {
    private val commentList = PostCommentListViewWrapper(theme)
    private var window: PopupWindow? = null

    fun show() {
        // A second show() while the popup is up does nothing, so the list is never bound twice at
        // once.
        if (window?.isShowing == true) return
        // Only a BaseActivity can host the list; any other activity, or one that is finishing,
        // gets no popup and onFinish is not called.
        val baseActivity = activity as? BaseActivity ?: return
        if (baseActivity.isFinishing) return
        commentList.setDialogMode(true)
        commentList.bind(post, openCommentInput, referId, pageRefer, baseActivity) {
            window?.dismiss()
            onFinish?.invoke()
        }
        val contentView = commentList.getContentView()
        // For example, a display 2400 pixels tall gives a popup 1680 pixels tall.
        val height = (activity.resources.displayMetrics.heightPixels * 0.7f).toInt()
        val popup = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true)
        popup.setBackgroundDrawable(ColorDrawable(0))
        popup.isOutsideTouchable = true
        // Removing the content view from its parent lets the same view be added to a new popup on
        // the next show().
        popup.setOnDismissListener {
            commentList.onDestroy()
            (contentView.parent as? ViewGroup)?.removeView(contentView)
            window = null
        }
        window = popup
        popup.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    fun refresh() {
        window?.dismiss()
    }
}
