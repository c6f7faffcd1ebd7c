/*
 * Gson-mapped response holding one page of events, each with its own list of posts, plus a more
 * flag for further pages. Fields start with empty strings or empty lists, so keys absent from the
 * JSON leave those values non-null rather than null.
 */
package com.ss.android.evvidex.mine.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.bean.Post;
import com.ss.android.evvidex.common.model.bean.PostCard;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

@KeepClassAndMembers
public class UserEventResultModel implements Serializable {

    @SerializedName("result")
    public String result;

    @SerializedName("more")
    public boolean more;

    @SerializedName("event_list")
    @NotNull
    public ArrayList<Event> eventList = new ArrayList<>();

    @KeepClassAndMembers
    public static class Event implements Serializable {

        @SerializedName("tag_id")
        public int tagId;

        @SerializedName("tag_name")
        @NotNull
        public String tagName = "";

        @SerializedName("type")
        @NotNull
        public String type = "";

        @SerializedName("event_type")
        @NotNull
        public String eventType = "";

        @SerializedName("vote")
        @NotNull
        public String vote = "";

        @SerializedName("title")
        @NotNull
        public String title = "";

        /**
         * A count carried as a string; the item view holder parses it with Integer.valueOf, so it
         * must hold digits.
         */
        @SerializedName("posts")
        @NotNull
        public String posts = "";

        @SerializedName("remainingDays")
        public int remainingDays;

        @SerializedName("end_at")
        @NotNull
        public String endAt = "";

        @SerializedName("status")
        @NotNull
        public String status = "";

        @SerializedName("post_list")
        @NotNull
        public ArrayList<EventPost> postList = new ArrayList<>();

        /**
         * True only for type "event" whose eventType is not "topic"; TextUtils.equals compares
         * null-safely.
         */
        public boolean isEvent() {
            return TextUtils.equals("event", type) && !TextUtils.equals("topic", eventType);
        }

    }

    @KeepClassAndMembers
    public static class EventPost extends Post implements Serializable {
        /**
         * Copies only title, content and images from the card; vote, rank, rewards and every other
         * field of this post are left as they were.
         */
        public void deepCopy(PostCard p) {
            setTitle(p.getTitle());
            setContent(p.getContent());
            setImages(p.getImages());
        }

        @SerializedName("in_vote")
        public boolean inVote;

        @SerializedName("rank")
        public int rank;

        @SerializedName("vote")
        public int vote;

        /**
         * Has no SerializedName, so Gson maps it from a key spelled the same as the field; zero
         * selects the shorter favorites/comments text in the view holder.
         */
        public int rewards;
    }
}
