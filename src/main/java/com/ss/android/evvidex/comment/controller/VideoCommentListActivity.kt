package com.ss.android.evvidex.comment.controller

import android.os.Bundle
import android.view.ViewGroup
import com.bytedance.bdtracker.CommentListPopup
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import com.ss.android.evvidex.common.model.bean.VideoCard

/**
 * The comment list of one video as a page. Extras: the video under "video", "open_input" to open
 * the comment input, and "note_id", the comment to show first.
 */
class VideoCommentListActivity : BaseActivity() {

    private val popup = CommentListPopup()

    override fun getViewLayout(): Int = R.layout.activity_comment_expand_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = intent.extras?.getSerializable("video") as? VideoCard
        if (video == null) {
            finish()
            return
        }
        findViewById<ViewGroup>(R.id.comment_expand_fl_container)!!.addView(popup.contentView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        popup.show(video, intent.getBooleanExtra("open_input", false), intent.getStringExtra("note_id"),
            pageRefer, this) { finish() }
    }

    override fun firstLoad() {
    }

    override fun onDestroy() {
        super.onDestroy()
        popup.release()
    }
}
