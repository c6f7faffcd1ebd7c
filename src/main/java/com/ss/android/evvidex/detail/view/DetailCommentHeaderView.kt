/*
 * Inflates the comment top bar into this RelativeLayout and shows the comment count, the like
 * count and an empty-comments placeholder. Views are looked up once in init, so every setter and
 * toggle works only on a constructed instance. Each count setter stores the number and renders a
 * label that drops the number when it is zero or negative. The favorite action is read at click
 * time by a listener on the like count view.
 */
package com.ss.android.evvidex.detail.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ss.android.evvidex.R
import platform.android.extension.findViewByIdCompat
import rx.functions.Action1

class DetailCommentHeaderView(context: Context) : RelativeLayout(context) {

    private lateinit var likeCountView: TextView
    private lateinit var commentCountView: TextView
    private lateinit var noCommentIcon: ImageView
    private lateinit var noCommentText: TextView

    /**
     * Any assignment, including null, installs a listener on the like count view that reads this
     * property when clicked, so a later reassignment takes effect without a new listener.
     */
    var favoriteClickAction: Action1<View>? = null
        set(value) {
            field = value
            likeCountView.setOnClickListener {
                favoriteClickAction?.call(it)
            }
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_detail_comment_topbar, this)
        // Must follow inflate, because the ids are only found in the inflated layout; touching a
        // lateinit view before this throws.
        bindViews()
    }

    private fun bindViews() {
        commentCountView = findViewByIdCompat(R.id.comment_count_text) as TextView
        likeCountView = findViewByIdCompat(R.id.like_count_text) as TextView
        noCommentIcon = findViewByIdCompat(R.id.no_comment_view) as ImageView
        noCommentText = findViewByIdCompat(R.id.no_comment_text) as TextView
    }

    private var commentNum: Int = 0

    fun getCommentNum(): Int = commentNum

    fun setCommentNum(value: Int) {
        commentNum = value
        // A value of 0 or -3 shows the bare label, and 12 shows the label followed by " 12"; the
        // stored number keeps the raw value either way.
        commentCountView.setText(if (value <= 0) "评论" else "评论 $value")
    }

    private var likeNum: Int = 0

    fun getLikeNum(): Int = likeNum

    fun setLikeNum(value: Int) {
        likeNum = value
        likeCountView.setText(if (value <= 0) "喜欢" else "喜欢 $value")
    }

    /**
     * Nothing in this class makes the like count visible again.
     */
    fun hideLikeCount() {
        likeCountView.visibility = View.GONE
    }

    /**
     * The icon and the text always change visibility together here and in hideNoComment.
     */
    fun showNoComment() {
        noCommentIcon.visibility = View.VISIBLE
        noCommentText.visibility = View.VISIBLE
    }

    fun hideNoComment() {
        noCommentIcon.visibility = View.GONE
        noCommentText.visibility = View.GONE
    }


}
