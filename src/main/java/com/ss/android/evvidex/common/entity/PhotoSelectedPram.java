package com.ss.android.evvidex.common.entity;

import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.publish.beat.BeatTemplateModel;
import com.ss.android.evvidex.topic.model.TagInfoModel;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the publishing pages hand on to one another: the chosen photos or video, the music and
 * its title-card images, the event or circle the post goes to and its tags, and where the
 * publishing started.
 */
public class PhotoSelectedPram implements Serializable {

    public ArrayList<PhotoUpImageItem> selectPhotoList = new ArrayList<>();
    public VideoUpItem selectVideo;
    public int position;
    public int maxSelectImageCount;
    public MusicModel musicModel;
    public BeatTemplateModel beatTemplate;
    public String beatTemplatePreviewImagePath = "";
    public String from = "";
    public String evvidexChaoName = "";
    public List<PhotoUpImageItem> tccBgList = new ArrayList<>();
    public List<PhotoUpImageItem> tccWaterMarkList = new ArrayList<>();
    public int isSelf;
    public String siteId;
    public String eventId = "";
    public String eventName = "";
    public String eventType;
    public TagInfoModel tagInfoModel;
    public List<String> tagList = new ArrayList<>();
    public int feedsSwitch;
    public boolean useCamera;
    public boolean tryFilter;
    public boolean clickAdjustment;
    public boolean useAdjustment;

    /** The photos among the selected media. */
    public static ArrayList<PhotoUpImageItem> getSelectedPhotos(List<MediaItem> mediaList) {
        ArrayList<PhotoUpImageItem> photos = new ArrayList<>();
        if (mediaList != null) {
            for (MediaItem item : mediaList) {
                if (item instanceof PhotoUpImageItem) {
                    photos.add((PhotoUpImageItem) item);
                }
            }
        }
        return photos;
    }

    /** The first video among the selected media, or null. */
    public static VideoUpItem getSelectedVideo(List<MediaItem> mediaList) {
        if (mediaList != null) {
            for (MediaItem item : mediaList) {
                if (item instanceof VideoUpItem) {
                    return (VideoUpItem) item;
                }
            }
        }
        return null;
    }

    /** The file paths of the given items, in order. */
    public static ArrayList<String> getPathList(List<PhotoUpImageItem> items) {
        ArrayList<String> paths = new ArrayList<>();
        if (items != null) {
            for (PhotoUpImageItem item : items) {
                paths.add(item.getFilePath());
            }
        }
        return paths;
    }

    /**
     * The name of the folder that the title-card images made from these photos go in: the same
     * photos, in the same order, always give the same name; null for no photos.
     */
    public static String getTccParentDirName(List<PhotoUpImageItem> photos) {
        if (photos == null || photos.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (PhotoUpImageItem photo : photos) {
            builder.append(new File(String.valueOf(photo.getFilePath())).getAbsolutePath()).append('|');
        }
        return "tcc_" + Integer.toHexString(builder.toString().hashCode());
    }
}
