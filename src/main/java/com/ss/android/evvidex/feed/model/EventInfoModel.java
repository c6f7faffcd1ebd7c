/*
 * Holds one event as mapped by Gson from JSON, with each field bound to the JSON key named in its
 * SerializedName annotation and the nested Vote and CustomTab classes mapping the "vote" object
 * and the "custom_tabs" array. Because the class has only the implicit no-argument constructor,
 * the field initializers stay in place when a key is absent, so most strings read as empty and the
 * image and category lists read as empty lists. The string constants give the values the eventType
 * and authType fields are compared against, as isPhotoFilm does for the photo film type.
 */
package com.ss.android.evvidex.feed.model;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.common.model.UserModel;
import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class EventInfoModel implements Serializable {
    /**
     * Values expected in eventType; callers compare against these rather than repeating the
     * literal strings.
     */
    public static final String EVENT_TYPE_COMPETITION = "competition";
    public static final String EVENT_TYPE_TOPIC = "topic";
    public static final String EVENT_TYPE_PHOTO_FILM = "photo_film";
    public static final String EVENT_TYPE_VIDEO_COMPETITION = "video_competition";

    /**
     * Values expected in authType.
     */
    public static final String EVENT_AUTH_TYPE_CODE = "code";
    public static final String EVENT_AUTH_TYPE_FEISHU = "feishu";

    /**
     * Vote state for the event; the enclosing vote field stays null when the JSON has no "vote"
     * object.
     */
    public static class Vote implements Serializable {
        @SerializedName("status")
        @NotNull
        public String status = "";

        @SerializedName("phase")
        public int phase;

        @SerializedName("remaining_days")
        public int remainingDays;
    }

    /**
     * One extra tab for the event, giving its title and the URL it opens.
     */
    public static class CustomTab implements Serializable {
        @SerializedName("title")
        @NotNull
        public String title = "";

        @SerializedName("link_url")
        public String link_url;
    }

    @SerializedName("tag_id")
    @NotNull
    public String tagId = "";

    @SerializedName("tag_name")
    @NotNull
    public String tagName = "";

    @SerializedName("status")
    @NotNull
    public String status = "";

    @SerializedName("posts")
    @NotNull
    public String posts = "";

    @SerializedName("new_posts")
    @NotNull
    public String newPosts = "";

    /**
     * The JSON key here is camelCase, unlike the snake_case keys around it, so the server must
     * send exactly "remainingDays" for this to be filled.
     */
    @SerializedName("remainingDays")
    public int remainingDays;

    @SerializedName("dueDays")
    public int dueDays;

    @SerializedName("participants")
    @NotNull
    public String participants = "";

    @SerializedName("end_at")
    @NotNull
    public String endAt = "";

    @SerializedName("title")
    @NotNull
    public String title = "";

    @SerializedName("url")
    @NotNull
    public String url = "";

    @SerializedName("event_type")
    @NotNull
    public String eventType = "";

    @SerializedName("deadline")
    @NotNull
    public String deadline = "";

    @SerializedName("prize_desc")
    @NotNull
    public String prizeDesc = "";

    @SerializedName("prize_url")
    @NotNull
    public String prizeUrl = "";

    @SerializedName("introduction_url")
    @NotNull
    public String introductionUrl = "";

    @SerializedName("introduction_id")
    public int introductionId;

    @SerializedName("image_count")
    @NotNull
    public String imageCount = "";

    @SerializedName("competition_type")
    public int competitionType;

    @SerializedName("description")
    @NotNull
    public String description = "";

    @SerializedName("prize_description")
    @NotNull
    public String prizeDescription = "";

    /**
     * Left null when the JSON carries no owner, so readers must check before use.
     */
    @SerializedName("owner_site")
    @Nullable
    public UserModel ownerSite = null;

    @NotNull
    @SerializedName("images")
    public ArrayList<String> images = new ArrayList<>();

    @SerializedName("app_banner")
    public boolean appBanner;

    @NotNull
    @SerializedName("app_url")
    public String appUrl = "";

    @SerializedName("vote")
    @Nullable
    public Vote vote = null;

    /**
     * Unlike images, this list has no empty default and stays null when "custom_tabs" is absent.
     */
    @SerializedName("custom_tabs")
    @Nullable
    public ArrayList<CustomTab> customTabs = null;

    @SerializedName("is_invited")
    public boolean isInvited = false;

    @SerializedName("category")
    public ArrayList<String> categoryList = new ArrayList<>();

    /**
     * Filled from the "isAuthorTK" key and stays -1 when that key is absent, which keeps it apart
     * from any value the server does send.
     */
    @SerializedName("isAuthorTK")
    public int isAuth = -1;

    @SerializedName("auth_type")
    public String authType = "";

    @SerializedName("music")
    public MusicModel musicModel = null;

    /**
     * Boxed Boolean: a missing key keeps false, but an explicit JSON null makes it null, so
     * unboxing needs a null check.
     */
    @SerializedName("is_packet")
    public Boolean isPacketEvent = false;

    /**
     * Compares ignoring case, so "PHOTO_FILM" also matches; a null type gives false.
     */
    public static boolean isPhotoFilm(@Nullable String type) {
        return type != null && type.equalsIgnoreCase(EVENT_TYPE_PHOTO_FILM);
    }
}
