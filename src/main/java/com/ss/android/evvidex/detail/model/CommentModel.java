/*
 * Holds one comment as parsed from JSON by Gson, with each field bound to its snake_case key and
 * replies nested as further CommentModel objects in subNotes. Being Serializable, instances can be
 * put into a Bundle.
 */
package com.ss.android.evvidex.detail.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.UserModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class CommentModel implements Serializable {
    @SerializedName("reply")
    public boolean reply;
    /**
     * Non-null defaults hold whenever a key is absent from the JSON, because Gson builds the
     * object through its no-argument constructor and only overwrites the keys it finds.
     */
    @SerializedName("created_at")
    @NotNull
    public String createdAt = "";
    @SerializedName("type")
    @NotNull
    public String type = "";
    @SerializedName("content")
    @NotNull
    public String content = "";
    @SerializedName("anonymous")
    public int anonymous;
    @SerializedName("liked")
    public boolean liked;
    @SerializedName("delete")
    public boolean delete = false;
    @SerializedName("likes")
    public int likes;
    @SerializedName("author_id")
    @NotNull
    public String authorId = "";
    @SerializedName("note_id")
    @NotNull
    public String noteId = "";
    @SerializedName("sub_notes")
    @NotNull
    public ArrayList<CommentModel> subNotes = new ArrayList<>();
    @SerializedName("last_replied")
    @Nullable
    public UserModel lastReplied = null;
    /**
     * Defaults to "0" rather than an empty string when the key is absent.
     */
    @SerializedName("parent_note_id")
    @NotNull
    public String parentNoteId = "0";
    @SerializedName("sub_notes_count")
    public int subNotesCount;
    @SerializedName("reply_to_note_id")
    public int replyToNoteId;
    @SerializedName("reply_to_array")
    @NotNull
    public ArrayList<String> replyToArray = new ArrayList<>();
    @SerializedName("reply_to")
    @NotNull
    public ArrayList<UserModel> replyTo = new ArrayList<>();
    @SerializedName("author")
    @Nullable
    public UserModel author = null;
}
