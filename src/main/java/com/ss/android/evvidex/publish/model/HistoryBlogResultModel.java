/*
 * Gson fills postList, more and beforeTimestamp from the response. itemsList is transient, so
 * neither Gson nor Java serialization carries it, and it stays null until setItemsList is called.
 */
package com.ss.android.evvidex.publish.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's earlier photo posts. itemsList is not sent: BlogApi.prepareHistoryItems
 * groups postList into rows there.
 */
@KeepClassAndMembers
public class HistoryBlogResultModel implements Serializable {
    /**
     * Starts as an empty list, so it stays non-null when post_list is missing from the response.
     */
    @SerializedName("post_list")
    private List<PostCard> postList = new ArrayList<>();
    @SerializedName("more")
    private boolean more;
    @SerializedName("before_timestamp")
    private int beforeTimestamp;

    private transient List<List<PostCard>> itemsList;

    public List<PostCard> getPostList() {
        return postList;
    }

    public boolean isMore() {
        return more;
    }

    public int getBeforeTimestamp() {
        return beforeTimestamp;
    }

    public List<List<PostCard>> getItemsList() {
        return itemsList;
    }

    public void setItemsList(List<List<PostCard>> itemsList) {
        this.itemsList = itemsList;
    }
}
