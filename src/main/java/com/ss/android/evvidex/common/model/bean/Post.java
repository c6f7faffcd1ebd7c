/*
 * Models one published work as mapped by Gson, with author, site, images, tags, counters,
 * timestamps and flags. Apart from accessors, it builds image URLs: each static variant helper
 * formats the image_url string resource with user id, a type code and image id, then prefixes the
 * image server base URL. displayImage does the same for the first image and loads it into a view.
 * Timestamp helpers turn published_at or created_at into display text, or an empty string when the
 * value is missing. Identity rests only on the numeric post_id, which equals and hashCode share.
 */
package com.ss.android.evvidex.common.model.bean;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.ss.android.evvidex.R;
import com.ss.android.evvidex.common.entity.ImageEntity;
import com.ss.android.evvidex.common.entity.SiteEntity;
import com.ss.android.evvidex.common.entity.TagEntity;
import com.ss.android.evvidex.common.http.Urls;
import com.ss.android.evvidex.common.util.DateTimeUtils;
import com.ss.android.evvidex.common.util.ImageLoaderUtils;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import platform.http.PageLifecycle;

@KeepClassAndMembers
public class Post implements Serializable {

    /**
     * Only 0 and 1 are named; isSelf keeps the default 0 when the JSON has no is_self key.
     */
    public static final int SELF_STATE_DEFAULT = 0;
    public static final int SELF_STATE_ONLY_SELF = 1;

    /**
     * Protected so PostCard can read it for its null-safe site getters; stays null when the JSON
     * has no site.
     */
    protected @Nullable
    SiteEntity site;
    /**
     * Ids are stored as ints but their getters return strings, e.g. post_id 42 reads as "42", and
     * a missing id reads as "0".
     */
    private int author_id;
    private int post_id;
    private String type;
    private String title;
    /**
     * Starts as an empty string, but setContent can still store null, which is why getContent is
     * marked nullable.
     */
    private String content = "";
    private String excerpt;
    private String url;
    private String app_url;

    @SerializedName("images")
    private List<ImageEntity> images;

    private int favorites = 0;
    private int comments = 0;
    /**
     * The -1 default stays when the key is absent, so callers can tell a missing count from a real
     * 0; downloads uses the same default.
     */
    private int shares = -1;//分享
    private int downloads = -1;//下载
    private boolean is_download = false;

    private int image_count = 0;
    private List<TagEntity> tags;
    private String published_at;
    private String created_at;//创建时间
    private String rqt_id;

    public boolean recommend = false;
    public boolean is_favorite;

    @SerializedName("collected")
    public boolean isCollected = false;
    @SerializedName("collect_num")
    public int collectNum = 0;

    public boolean rewardable = false;

    @SerializedName("download")
    public boolean download;

    public boolean wallpaper = false;

    public boolean justPost = false;

    private boolean delete;

    private boolean update;

    @SerializedName("music")
    @Nullable
    public MusicModel musicModel;
    public TitleImageModel title_image;

    public int views = 0;

    @SerializedName("is_self")
    public int isSelf = SELF_STATE_DEFAULT;// 圈子Feed内的作品是否只自己可见

    public boolean showUserComment = false; // 显示用户评论

    public long statTime = 0;

    public String getPost_id() {
        return String.valueOf(post_id);
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Replaces a null title with an empty string and writes it back, so later reads of the field
     * see "" too.
     */
    public String getTitle() {
        if (title == null || title.isEmpty()) {
            title = "";
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Nullable
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getAuthor_id() {
        return String.valueOf(author_id);
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public int getFavorites() {
        return favorites;
    }

    public void setFavorites(int favorites) {
        this.favorites = favorites;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getImage_count() {
        return image_count;
    }

    public void setImage_count(int image_count) {
        this.image_count = image_count;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    /**
     * Only the first image is loaded. Its URL is the image_url resource formatted with the image's
     * user id, the given type code and its image id, appended to the server base URL, the same
     * shape getImageUrl builds. Returns false without touching imgView when images is null or
     * empty, so the caller can fall back to something else.
     */
    public boolean displayImage(PageLifecycle lifecycle, Context context, String type, ImageView imgView, int imgWidth, int imgHeight) {
        if (images != null && images.size() > 0) {
            ImageEntity imgEntity = getImages().get(0);
            Resources resources = context.getResources();
            String imgUrl = resources
                    .getString(R.string.image_url, imgEntity.getUser_id(),
                            type, imgEntity.getImg_id());
            ImageLoaderUtils.displayImage(lifecycle, Urls.API_IMAGE_SERVER_URL + imgUrl, imgView, imgWidth, imgHeight);
            return true;
        }
        return false;
    }

    /**
     * Shared builder for the static helpers below; they differ only in the fixed type code they
     * pass.
     */
    private static String getImageUrl(Context context, String type, String uid, String imgId) {
        String imageUrl = context.getResources().getString(R.string.image_url,
                uid, type, imgId);
        return Urls.API_IMAGE_SERVER_URL + imageUrl;
    }

    /**
     * The type code strings are passed unchanged into the image_url format as its second argument.
     */
    public static String getFrontImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "f", uid, imgId);
    }

    public static String getFront640ImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "ft640", uid, imgId);
    }

    public static String getLargeRightImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "lr", uid, imgId);
    }

    public static String getLargeImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "l", uid, imgId);
    }

    public static String getMidImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "m", uid, imgId);
    }

    public static String getSmallImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "s", uid, imgId);
    }

    public static String getMidRightImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "mr", uid, imgId);
    }

    public static String getSquareImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "g", uid, imgId);
    }

    public static String getThumbImageUrl(Context context, String uid, String imgId) {
        return getImageUrl(context, "t", uid, imgId);
    }

    public void setImages(List<ImageEntity> images) {
        this.images = images;
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    @Nullable
    public SiteEntity getSite() {
        return site;
    }

    public void setSite(SiteEntity site) {
        this.site = site;
    }

    /**
     * A null or empty request id becomes "" and is written back, so this getter never returns
     * null.
     */
    public String getRqt_id() {
        if (TextUtils.isEmpty(rqt_id)) {
            rqt_id = "";
        }
        return rqt_id;
    }

    public void setRqt_id(String rqt_id) {
        this.rqt_id = rqt_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public boolean isIs_download() {
        return is_download;
    }

    @Override
    public boolean equals(Object object) {
        // Compares post_id through its string form, so two posts with the same numeric id are
        // equal whatever their other fields. hashCode returns that same id, which keeps the pair
        // consistent for sets and maps. instanceof accepts subclasses, so a PostCard equals a Post
        // with the same id.
        return object instanceof Post && TextUtils.equals(((Post)object).getPost_id(), getPost_id());
    }

    @Override
    public int hashCode() {
        return post_id;
    }

    /**
     * A null or empty timestamp returns "" instead of being parsed; otherwise it is parsed by
     * DateTimeUtils and formatted for circle feeds. The three helpers below follow the same
     * pattern with created_at and the pretty format.
     */
    public String getFormatPublishAtTime() {
        if (TextUtils.isEmpty(published_at)) {
            return "";
        } else {
            return DateTimeUtils.formatForCircleFeed(DateTimeUtils.parse(published_at));
        }
    }

    public String getFormatCreateAtTime() {
        if (TextUtils.isEmpty(created_at)) {
            return "";
        } else {
            return DateTimeUtils.formatForCircleFeed(DateTimeUtils.parse(created_at));
        }
    }

    public String getFormatPrettyPublishAtTime() {
        if (TextUtils.isEmpty(published_at)) {
            return "";
        } else {
            return DateTimeUtils.formatPretty(DateTimeUtils.parse(published_at));
        }
    }

    public String getFormatPrettyCreateAtTime() {
        if (TextUtils.isEmpty(created_at)) {
            return "";
        } else {
            return DateTimeUtils.formatPretty(DateTimeUtils.parse(created_at));
        }
    }
}
