/*
 * Adapts a row-level action to CommentActionHelper. A holder with an item opens the helper's
 * operation dialog for that comment; a holder without one does nothing.
 */
package com.bytedance.bdtracker

import com.ss.android.evvidex.common.base.recycler.BaseViewHolder
import com.ss.android.evvidex.detail.model.CommentModel
import platform.http.PageLifecycle
import platform.util.action.Action1

/**
 * Long press on a comment row: the row's comment gets the operations of CommentActionHelper.
 */
class CommentActionHandler @JvmOverloads constructor(
    lifecycle: PageLifecycle,
    isVideo: Boolean = false,
    onRemoved: (CommentModel) -> Unit
) : Action1<BaseViewHolder<CommentModel>> {

    /**
     * Built once per handler, so every row shares the same lifecycle, video flag and removal
     * callback.
     */
    private val helper = CommentActionHelper(lifecycle, isVideo, onRemoved)

    override fun action(holder: BaseViewHolder<CommentModel>) = handleItem(holder)

    fun handleItem(holder: BaseViewHolder<CommentModel>) {
        holder.item?.let { helper.showOperationDialog(it) }
    }
}
