/*
 * Extends Post with feed-card data: recommendation type, related sites, equipment, users,
 * comments, top and hot flags, and the circles (topics) the work belongs to. Most logic answers
 * questions about those circles. toTopTag marks the circle the card is shown in, and toStarTopicId
 * picks the one to star in. Checks scan topics for a matching tag id or name and read its isOwner,
 * isTopWork or isStarWork flag. Instance methods delegate to static versions that take a topic
 * list. Site getters fall back to empty or zero values when the inherited site is null.
 */
package com.ss.android.evvidex.common.model.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.entity.TagEntity;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;
import com.ss.android.evvidex.detail.model.CommentModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@KeepClassAndMembers
public class PostCard extends Post implements Serializable {

    private RecomType recom_type;// 推荐类型
    private List<SiteEntity> sites;
    public PostCardEquipment equip;

    public List<SiteBase> users = new ArrayList<>();

    public static final String POST_CARD_TYPE_TEXT = "text";

    public List<ImageEntity> allImageList;
    public List<List<ImageEntity>> mItemList;

    @SerializedName("comment_list")
    @Nullable
    public List<CommentModel> commentList;

    @SerializedName("comment_best")
    @Nullable
    public CommentModel bestComment;

    @SerializedName("is_top")
    public Boolean isWorkTop = false; // 作品是否置顶

    @SerializedName("is_hot")
    public boolean isHot = false; // 作品是否是热门

    @SerializedName("attend_event")
    public AttendEventModel attendEvent;

    @SerializedName("is_owner_top")
    public boolean isOwnerTop = false;

    public @Nullable
    TagEntity toTopTag = null;

    public @Nullable
    ArrayList<TagModel> topics;

    /**
     * -1 means no circle was chosen; toStarTagModel matches by id only when this is 0 or more.
     */
    public int toStarTopicId = -1; // 点星的圈子id

    public double showWidth;
    public double showHeight;

    public boolean inTagFeedList = false;

    /**
     * 讨论帖置顶or不置顶
     */
    public static boolean isCircleWorkTop(ArrayList<TagModel> topicList, String discussId) {
        // Matches by tag name, not id; the first topic whose name equals discussId decides the
        // result, and an empty id or list gives false.
        if (TextUtils.isEmpty(discussId)) {
            return false;
        }
        if (topicList == null || topicList.isEmpty()) {
            return false;
        }
        for (TagModel topic : topicList) {
            if (discussId.equals(topic.getTagName())) {
                return topic.isTopWork;
            }
        }
        return false;
    }

    /**
     * 用户在当前圈子中讨论帖置顶or不置顶
     */
    public boolean isCircleWorkTop(String discussId) {
        return isCircleWorkTop(topics, discussId);
    }

    /**
     * 获取这个作品的圈子星标状态
     */
    public static boolean isWorkStared(ArrayList<TagModel> topics, int topicId) {
        TagModel tagModel = toStarTagModel(topics, topicId);
        if (tagModel != null) {
            return tagModel.isStarWork;
        }
        return false;
    }

    /**
     * When exactly one topic is owner-operable, that topic wins whatever topicId is; otherwise the
     * owner topic with that id is chosen. Example: A (id 3, owner) and B (id 5, not owner) give A
     * even for topicId 5, while two owners with ids 3 and 7 and topicId -1 give null.
     */
    @Nullable
    public static TagModel toStarTagModel(ArrayList<TagModel> topics, int topicId) {
        if (topics == null) {
            return null;
        }
        if (canStarTopicList(topics).size() == 1) {//有且仅有一个可操作标签
            for (TagModel topic : topics) {
                if (topic.isOwner) {
                    return topic;
                }
            }
        } else if (topicId >= 0) {
            for (TagModel topic : topics) {
                if (topic.isOwner && topic.getTagId() == topicId) {
                    return topic;
                }
            }
        }
        return null;
    }

    @NonNull
    public static ArrayList<TagModel> canStarTopicList(@Nullable ArrayList<TagModel> topics) {
        // Returns a new list on both paths, empty for null input, so callers can iterate without a
        // null check.
        ArrayList<TagModel> canStarTopics = new ArrayList<>();
        if (topics == null) {
            return canStarTopics;
        }
        for (TagModel topic : topics) {
            if (topic.isOwner) {
                canStarTopics.add(topic);
            }
        }
        return canStarTopics;
    }

    /**
     * 获取这个作品的圈子星标状态
     */
    public boolean isWorkStared() {
        return isWorkStared(topics, toStarTopicId);
    }

    /**
     * Unlike showWorkStar, a matching topic counts only if it is owner-operable; the int tag id is
     * compared through String.valueOf against toTopTag's id.
     */
    public boolean getOwnerWorkStar() {
        if (topics == null) {
            return false;
        }
        if (toTopTag == null) {
            return false;
        }
        for (TagModel topic : topics) {
            if (String.valueOf(topic.getTagId()).equals(toTopTag.getTag_id()) && topic.isOwner) {
                return topic.isStarWork;
            }
        }
        return false;
    }

    /**
     * Reads the star flag of the first topic with the circle's id, owned or not; false when topics
     * or toTopTag is null.
     */
    public boolean showWorkStar() {
        if (topics == null) {
            return false;
        }
        if (toTopTag == null) {
            return false;
        }
        for (TagModel topic : topics) {
            if (!String.valueOf(topic.getTagId()).equals(toTopTag.getTag_id())) {
                continue;
            }
            return topic.isStarWork;
        }
        return false;
    }

    /**
     * isFromCircle confirms toTopTag is non-null before the loop reads its id; the result is the
     * owner flag of the first topic with that id.
     */
    public boolean isOwner() {
        if (!isFromCircle()) {
            return false;
        }
        if (topics == null) {
            return false;
        }
        for (TagModel topic : topics) {
            if (!String.valueOf(topic.getTagId()).equals(toTopTag.getTag_id())) {
                continue;
            }
            return topic.isOwner;
        }
        return false;
    }

    public boolean isFromCircle() {
        return toTopTag != null;
    }

    /**
     * True only when the card comes from a circle, has a best comment, and that comment's noteId
     * equals the first entry's in the given list.
     */
    public boolean isBestCommentAvailable(List<CommentModel> commentModels) {
        if (!isFromCircle()) {
            return false;
        }
        if (bestComment == null) {
            return false;
        }
        if (commentModels == null || commentModels.size() == 0) {
            return false;
        }
        return commentModels.get(0).noteId.equals(bestComment.noteId);
    }

    /**
     * 获取点星圈子model
     */
    @Nullable
    public TagModel toStarTagModel() {
        return toStarTagModel(topics, toStarTopicId);
    }

    /**
     * 所有可点星的圈子列表
     */
    @NonNull
    public ArrayList<TagModel> canStarTopicList() {
        return canStarTopicList(topics);
    }

    /**
     * 检测这个作品是否允许点星
     */
    public boolean canStarWork() {
        if (topics != null) {
            for (TagModel topic : topics) {
                if (topic != null && topic.isOwner) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like canStarWork, but limited to one circle; tagId "12" matches a topic whose getTagId is
     * 12.
     */
    public boolean canStarWork(String tagId) {
        if (topics != null) {
            for (TagModel topic : topics) {
                if (topic != null
                        && (tagId).equals(String.valueOf(topic.getTagId()))
                        && topic.isOwner) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared at least once; shares is -1 when the server left the count out.
     */
    public boolean isShared() {
        return getShares() > 0;
    }

    /**
     * Counts each top-level comment plus its sub notes: comments with 2 and 0 sub notes give
     * (1+2)+(1+0)=4; a null or empty list gives 0.
     */
    public int getCommentCountIncludeSubComments() {
        int ret = 0;
        if (commentList == null || commentList.isEmpty()) {
            return ret;
        }
        for (CommentModel comment : commentList) {
            ret += (1 + comment.subNotes.size());
        }
        return ret;
    }

    public RecomType getRecomType() {
        return recom_type;
    }

    public void setRecomType(RecomType recom_type) {
        this.recom_type = recom_type;
    }

    public List<SiteEntity> getSites() {
        return sites;
    }

    public void setSites(List<SiteEntity> sites) {
        this.sites = sites;
    }

    public boolean isPostText() {
        return TextUtils.equals(getType(), POST_CARD_TYPE_TEXT);
    }

    public boolean isFilm() {
        // A film needs a non-text type and a music model with a positive musicId.
        return !isPostText() && musicModel != null && musicModel.musicId > 0;
    }

    /**
     * The site getters never dereference a null site; they return "", 0 or false instead.
     */
    public String getSiteId() {
        return site != null ? site.site_id : "";
    }

    public String getSiteName() {
        return site != null ? site.name : "";
    }

    public String getSiteIconUrl() {
        return site != null ? site.getIcon() : "";
    }

    public int getVerifications() {
        return site != null ? site.verifications : 0;
    }

    public int getFollowers() {
        return site != null ? site.followers : 0;
    }

    public boolean isFollowing() {
        return site != null && site.is_following;
    }

    public boolean isFollower() {
        return site != null && site.is_follower;
    }

    /**
     * Mutates the SiteEntity in place, so every holder of that same instance sees the new state;
     * does nothing without a site.
     */
    public void setFollowing(boolean following) {
        if (site != null) {
            site.is_following = following;
        }
    }
}
