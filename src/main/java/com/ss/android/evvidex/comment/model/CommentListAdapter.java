/*
 * Builds comment rows for a recycler list with load-more support. Every row, whatever its view
 * type, is a CommentItemViewHolder made with the page lifecycle, content id, theme and compact
 * flag given to the constructor. The public action fields are handed to each holder when it is
 * created, and the item and position when it is bound.
 */
package com.ss.android.evvidex.comment.model;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.ss.android.evvidex.comment.controller.PostCommentListViewWrapper;
import com.ss.android.evvidex.common.base.recycler.BaseRecyclerWithLoadMoreAdapter;
import com.ss.android.evvidex.common.base.recycler.BaseViewHolder;
import com.ss.android.evvidex.common.model.UserModel;
import com.ss.android.evvidex.detail.model.CommentModel;
import com.ss.android.evvidex.detail.view.CommentItemViewHolder;

import org.jetbrains.annotations.NotNull;

import platform.http.PageLifecycle;
import platform.util.action.Action1;
import platform.util.action.Action2;

public class CommentListAdapter extends BaseRecyclerWithLoadMoreAdapter<CommentModel> {
    private PageLifecycle pageLifecycle;
    private String contentId;
    private PostCommentListViewWrapper.CommentTheme theme;

    /**
     * These callbacks are copied into a holder only in onCreateActualViewHolder, so they must be
     * assigned before the list creates rows; a later assignment reaches only rows created after
     * it.
     */
    public Action2<UserModel, CommentItemViewHolder> userClickAction = null;
    public Action1<CommentItemViewHolder> likeClickAction = null;
    public Action1<CommentItemViewHolder> deleteClickAction = null;
    public Action1<CommentModel> commentLongClickAction = null;
    public Action1<CommentModel> commentClickAction = null;
    private boolean compact = false;

    public Action1<CommentItemViewHolder> replyItemClickAction = null;

    public CommentListAdapter(PageLifecycle pageLifecycle, String contentId, PostCommentListViewWrapper.CommentTheme theme, boolean compact) {
        this.pageLifecycle = pageLifecycle;
        // A null or empty content id becomes "", so holders never receive null.
        this.contentId = TextUtils.isEmpty(contentId) ? "" : contentId;
        this.theme = theme;
        this.compact = compact;
    }

    @Override
    public BaseViewHolder<CommentModel> onCreateActualViewHolder(ViewGroup parent, int viewType) {
        CommentItemViewHolder itemViewHolder = CommentItemViewHolder.make(pageLifecycle, contentId, theme, compact);
        // Every holder is put in mode 0, whatever the view type.
        itemViewHolder.setMode(0);

        itemViewHolder.setUserClickAction(userClickAction);
        itemViewHolder.setLikeClickAction(likeClickAction);
        itemViewHolder.setDeleteClickAction(deleteClickAction);
        itemViewHolder.setReplyItemClickAction(replyItemClickAction);
        itemViewHolder.setCommentLongClickAction(commentLongClickAction);
        itemViewHolder.setCommentClickAction(commentClickAction);

        return itemViewHolder;

    }

    @Override
    public void onBindActualViewHolder(@NotNull BaseViewHolder<CommentModel> holder, int position) {
        // position must be a valid index into the base class's items list; the holder also keeps
        // the index.
        holder.setItem(items.get(position));
        holder.setPosition(position);
    }
}
