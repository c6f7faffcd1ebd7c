/*
 * Gson-mapped page of comment messages, with a before_id and before_timestamp cursor and a more
 * flag.
 */
package com.ss.android.evvidex.comment.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;
import com.ss.android.evvidex.dynamic.model.CommentMsgModel;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@KeepClassAndMembers
public class CommentMsgListResultModel {

    @SerializedName("before_id")
    public String beforeId;

    @SerializedName("before_timestamp")
    public int beforeTimestamp;

    @SerializedName("more")
    public boolean more;

    /**
     * Starts empty, so a response without comment_list still yields an empty list rather than
     * null.
     */
    @SerializedName("comment_list")
    public @NotNull ArrayList<CommentMsgModel> commentList = new ArrayList<>();
}
