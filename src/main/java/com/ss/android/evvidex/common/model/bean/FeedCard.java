/*
 * Represents one feed entry: a type string, the raw JSON entry, and typed slots for post, site,
 * tag, video, score, event, banner, wallpaper and topic list models. isPost checks the type
 * string. Nothing in this class turns entry into one of the slots or checks which slots are set.
 */
package com.ss.android.evvidex.common.model.bean;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;
import com.ss.android.evvidex.wallpaper.model.FeedWallpaperListResult;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class FeedCard implements Serializable {

    private String type;

    /**
     * Raw Gson tree of the entry, kept unparsed in this class.
     */
    private JsonObject entry;

    public PostCard postCard;
    public SiteCard siteCard;
    public TagCard tagCard;
    public VideoCard videoCard;
    public ScoreCard scoreCard;
    public EventCard eventCard;
    public AssignmendCard assignmendCard;
    public SiteGroupCard siteGroupCard;

    public HomepageMessage homepageMessage;
    public BannerCard bannerCard;
    public FeedWallpaperListResult wallpaperListModel;
    @Nullable
    public TopicListModel topicListModel;
    @Nullable
    public TopicListModel topicRecommendListModel;
    private boolean is_marked = false;

    public boolean powerShare = false;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JsonObject getEntry() {
        return entry;
    }

    public void setEntry(JsonObject entry) {
        this.entry = entry;
    }

    public boolean is_marked() {
        return is_marked;
    }

    public boolean isPost() {
        // TextUtils.equals is null-safe, so a card with no type is simply not a post.
        return TextUtils.equals("post", type);
    }
}
