package com.bytedance.bdtracker;

import com.ss.android.evvidex.comment.model.CreateCommentEventModel;

/**
 * The comment and the reply that the user was writing and did not send, kept as JSON in the
 * account preferences (AccountManager.commentCacheModel) so that the comment dialog can restore them.
 */
public class CommentCacheModel {
    public CreateCommentEventModel commentModel;
    public CreateCommentEventModel replyModel;
}
