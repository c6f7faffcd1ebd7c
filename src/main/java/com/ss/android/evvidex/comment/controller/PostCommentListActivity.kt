package com.ss.android.evvidex.comment.controller

import android.os.Bundle
import android.view.ViewGroup
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.model.bean.PostCard

/**
 * The comment list of one post as a page. Extras: the post under "post", "open_input" to open the
 * comment input once the first page is in, and "refer_id", the comment to show first.
 */
class PostCommentListActivity : BaseActivity() {

    private val wrapper = PostCommentListViewWrapper()

    override fun getViewLayout(): Int = R.layout.activity_comment_expand_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val post = intent.extras?.getSerializable("post") as? PostCard
        if (post == null) {
            finish()
            return
        }
        findViewById<ViewGroup>(R.id.comment_expand_fl_container)!!.addView(wrapper.getContentView(),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        wrapper.bind(post, intent.getBooleanExtra("open_input", false), intent.getStringExtra("refer_id"),
            pageRefer, this) { finish() }
    }

    override fun firstLoad() {
    }

    override fun onDestroy() {
        super.onDestroy()
        wrapper.onDestroy()
    }
}
