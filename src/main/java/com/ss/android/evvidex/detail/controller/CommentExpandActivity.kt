package com.ss.android.evvidex.detail.controller

import android.os.Bundle
import com.ss.android.evvidex.comment.controller.CommentExpandListActivity
import com.ss.android.evvidex.common.app.PageRefer
import java.io.Serializable

/**
 * The replies of one comment of a post, opened from the post's detail page; the same page as
 * CommentExpandListActivity.
 */
class CommentExpandActivity : CommentExpandListActivity() {

    companion object {
        @JvmStatic
        fun createBundle(refer: PageRefer, noteId: String, post: Serializable): Bundle =
            CommentExpandListActivity.createBundle(refer.pageName, noteId, post, false)

        @JvmStatic
        fun createExtras(refer: PageRefer, noteId: String, post: Serializable): Bundle = createBundle(refer, noteId, post)
    }
}
