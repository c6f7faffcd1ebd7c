package com.ss.android.evvidex.comment.controller

import android.os.Bundle
import android.view.ViewGroup
import com.bytedance.bdtracker.CommentExpandViewWrapper
import com.ss.android.evvidex.R
import com.ss.android.evvidex.common.base.BaseActivity
import java.io.Serializable

/**
 * All replies of one comment of a post or a video, as a page. Opened from a comment list it slides
 * back down when it closes.
 */
open class CommentExpandListActivity : BaseActivity() {

    private val wrapper = CommentExpandViewWrapper()

    override fun getViewLayout(): Int = R.layout.activity_comment_expand_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        val noteId = extras?.getString(KEY_NOTE_ID)
        val post = extras?.getSerializable(KEY_POST)
        if (noteId.isNullOrEmpty() || post == null) {
            finish()
            return
        }
        findViewById<ViewGroup>(R.id.comment_expand_fl_container)!!.addView(wrapper.contentView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        wrapper.bind(this, pageName, noteId, post) { finish() }
    }

    override fun firstLoad() {
    }

    override fun finish() {
        super.finish()
        if (intent?.extras?.getBoolean(KEY_FROM_LIST) == true) {
            overridePendingTransition(R.anim.in_from_stop, R.anim.out_from_bottom)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        wrapper.unregisterEvents()
    }

    companion object {
        const val KEY_NOTE_ID = "note_id"
        const val KEY_POST = "post"
        const val KEY_FROM_LIST = "from_list"

        /**
         * post is the PostCard or VideoCard the comment belongs to; fromList tells that the page is
         * opened over a comment list.
         */
        @JvmStatic
        fun createBundle(pageRefer: String, noteId: String, post: Serializable, fromList: Boolean): Bundle {
            val bundle = Bundle()
            bundle.putString("referer", pageRefer)
            bundle.putString(KEY_NOTE_ID, noteId)
            bundle.putSerializable(KEY_POST, post)
            bundle.putBoolean(KEY_FROM_LIST, fromList)
            return bundle
        }

        @JvmStatic
        fun createExtras(pageRefer: String, noteId: String, post: Serializable, fromList: Boolean): Bundle =
            createBundle(pageRefer, noteId, post, fromList)
    }
}
