/*
 * A do-nothing Action1 for comment view holders, shared through the single companion instance
 * because the constructor is private.
 */
package com.ss.android.evvidex.detail.controller

import com.ss.android.evvidex.detail.view.CommentItemViewHolder

import platform.util.action.Action1

internal class EmptyCommentAction  private constructor() : Action1<CommentItemViewHolder>{

    override fun action(viewHolder: CommentItemViewHolder?) {
        // A null holder throws here before the empty accept is reached.
        accept(viewHolder!!)
    }

    fun accept(it: CommentItemViewHolder) {
        // intentionally does nothing
    }

    companion object {
        val instance = EmptyCommentAction()
    }
}
