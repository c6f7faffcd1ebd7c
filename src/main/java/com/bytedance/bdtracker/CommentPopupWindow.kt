package com.bytedance.bdtracker

import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.model.bean.PostCard
import com.ss.android.evvidex.common.model.bean.VideoCard
import java.io.Serializable

/**
 * The replies of one top comment in a popup at the bottom of the screen, over the comment list.
 * The host must be a BaseActivity. onDismiss runs whenever the popup closes.
 */
class CommentPopupWindow(
    activity: FragmentActivity,
    theme: PostCommentListViewWrapper.CommentTheme,
    pageRefer: String,
    val topCommentId: String,
    post: Serializable,
    private val onDismiss: (() -> Unit)?
) {
    /** Id of the post or video whose comments these are. */
    val postId: String = when (post) {
        is PostCard -> post.post_id
        is VideoCard -> post.vid
        else -> ""
    }

    private val wrapper = CommentExpandViewWrapper(theme)
    private val dialog = Dialog(activity)

    init {
        dialog.setContentView(wrapper.contentView)
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, activity.resources.displayMetrics.heightPixels * 2 / 3)
        }
        dialog.setOnDismissListener { onDismiss?.invoke() }
        wrapper.bind(activity as BaseActivity, pageRefer, topCommentId, post) { dialog.dismiss() }
    }

    fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Closes this popup for good and stops its event subscription; another comment gets a new one.
     */
    fun refresh() {
        dialog.dismiss()
        wrapper.unregisterEvents()
    }
}
