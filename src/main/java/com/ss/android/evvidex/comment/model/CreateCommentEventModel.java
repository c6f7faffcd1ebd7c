/*
 * Serializable record of a comment to post: its text, target content, reply ids, page and content
 * types, and emoji and mention counts.
 */
package com.ss.android.evvidex.comment.model;

import java.io.Serializable;

public class CreateCommentEventModel implements Serializable{

    public String content;
    public String replyAuthorId;
    public String content_id;
    public String userName;
    public int positionType;
    public String pageType = "post";
    public String contentType = "photo";

    public String reply_note_id;

    /**
     * Both "0", the constructor's default, and "" mean no reply; a null reply_note_id throws here.
     */
    public boolean hasReplyNoteId() {
        return !reply_note_id.isEmpty() && !reply_note_id.equals("0");
    }

    public String parent_note_id;

    public boolean isSpeedy = false;
    /**
     * 评论表情数量
     */
    public int faceCount = 0;
    /**
     * @数量
     */
    public int atCount = 0;

    /**
     * Both note ids start as "0", so a new event counts as a top-level comment until a reply id is
     * set.
     */
    public CreateCommentEventModel() {
        this.reply_note_id = "0";
        this.parent_note_id = "0";
    }

    //外露评论的位置
    public static final int COMMENT_POSITION_RECOMMEND = 4;
    public static final int COMMENT_POSITION_FOLLOW = 5;
}
