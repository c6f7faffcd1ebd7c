/*
 * Carries a post id, a comment count, an optional comment and a position type code.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.detail.model.CommentModel

class CommentPositionEvent(val postId: String, val comentCount: Int, val comment: CommentModel?, val positionType: Int) {

}
