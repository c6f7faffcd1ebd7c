/*
 * Gson maps the nested data.post object of the response: a reward count and the list of sites of
 * the users who rewarded.
 */
package com.ss.android.evvidex.reward.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.SiteModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The users who rewarded a post, and how many they are.
 */
@KeepClassAndMembers
public class RewardUsersResultModel {
    /**
     * Every level has an initial object, so a reader reaches resultData.post.rewardUserList
     * without null checks when the response omits a key.
     */
    @SerializedName("data")
    @NotNull
    public Data resultData = new Data();

    @KeepClassAndMembers
    public static class Data {
        @SerializedName("post")
        @NotNull
        public Post post = new Post();
    }

    @KeepClassAndMembers
    public static class Post {
        /**
         * This count is read from its own key and is not counted from rewardUserList.
         */
        @SerializedName("reward_user_count")
        public int rewardUserCount;
        @SerializedName("reward_users")
        @NotNull
        public ArrayList<SiteModel> rewardUserList = new ArrayList<>();
    }
}
