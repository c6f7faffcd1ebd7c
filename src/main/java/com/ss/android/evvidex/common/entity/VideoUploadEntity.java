/*
 * Record of one video upload task, with ids, file and cover paths, JSON text for tags, categories
 * and events, music, effect and template details, flags, a status and two timestamps. The
 * no-argument constructor stamps both times with the current millis. The full constructor takes
 * every value as given, including nulls. The accessors only read or assign, so no setter refreshes
 * updateTime by itself.
 */
package com.ss.android.evvidex.common.entity;

import java.io.Serializable;

public class VideoUploadEntity implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable; changing it makes
     * Java deserialization of them throw InvalidClassException.
     */
    private static final long serialVersionUID = 8589564247473270790L;

    /**
     * Boxed Long, so it stays null until assigned; createTime and updateTime are boxed the same
     * way.
     */
    public Long id;

    public String vid;

    public String userId;

    public String videoInfo;

    // title of video.
    public String title;

    public String filePath;

    public Long createTime;

    public Long updateTime;

    /**
     * These four fields hold JSON text as plain strings, which this class neither parses nor
     * checks.
     */
    public String categoryJsonStr;
    public String tagJsonStr;
    public String eventJsonStr;
    public String eventIdJsonStr;

    public String enterFrom;
    public boolean isSelf;
    public boolean isAuthorize;

    public String musicId;
    public String effectId;
    public String imageIdString;
    public String videoType;
    public int photoCount;
    public boolean isSaveToLocal;
    public String coverPath;
    public String musicName;
    public String templateName;
    /**
     * Starts at 1. The no-argument constructor keeps that value, and the full constructor
     * overwrites it with its status argument.
     */
    public int uploadStatus = 1;

    public VideoUploadEntity() {
        // Two separate clock reads, so createTime and updateTime can differ by a millisecond.
        this.createTime = System.currentTimeMillis();
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * The parameter order differs from the field order, so positional callers must follow this
     * signature exactly; two adjacent Strings swapped would compile without error.
     */
    public VideoUploadEntity(Long id, String vid, String videoType, int photoCount, String musicId, String musicName,
                             String templateName, boolean isSaveToLocal, String enterFrom, boolean isAuthorize,
                             String effectId, String imageIdString, boolean isSelf, String title, String tagJsonStr,
                             String categoryJsonStr, String eventJsonStr, String eventIdJsonStr, String userId,
                             String filePath, String coverPath, int status, String videoInfo, Long createTime,
                             Long updateTime) {
        this.id = id;
        this.vid = vid;
        this.videoType = videoType;
        this.photoCount = photoCount;
        this.musicId = musicId;
        this.musicName = musicName;
        this.templateName = templateName;
        this.isSaveToLocal = isSaveToLocal;
        this.enterFrom = enterFrom;
        this.isAuthorize = isAuthorize;
        this.effectId = effectId;
        this.imageIdString = imageIdString;
        this.isSelf = isSelf;
        this.title = title;
        this.tagJsonStr = tagJsonStr;
        this.categoryJsonStr = categoryJsonStr;
        this.eventJsonStr = eventJsonStr;
        this.eventIdJsonStr = eventIdJsonStr;
        this.userId = userId;
        this.filePath = filePath;
        this.coverPath = coverPath;
        // The status parameter lands in uploadStatus.
        this.uploadStatus = status;
        this.videoInfo = videoInfo;
        // Timestamps are taken as passed, null included, with no fallback to the current time.
        this.createTime = createTime;
        this.updateTime = updateTime;

    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVid() {
        return this.vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTagJsonStr() {
        return this.tagJsonStr;
    }

    public void setTagJsonStr(String tagJsonStr) {
        this.tagJsonStr = tagJsonStr;
    }

    public String getUserId() {
        return this.userId;
    }

    /**
     * The user_id parameter is stored in userId.
     */
    public void setUserId(String user_id) {
        this.userId = user_id;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getUploadStatus() {
        return this.uploadStatus;
    }

    /**
     * Stores any int without checking it.
     */
    public void setUploadStatus(int status) {
        this.uploadStatus = status;
    }

    public Long getCreateTime() {
        return this.createTime;
    }

    /**
     * Changes only createTime and leaves updateTime untouched.
     */
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return this.updateTime;
    }

    /**
     * Callers must set this themselves after changing other fields, since no setter updates it.
     */
    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getEventJsonStr() {
        return this.eventJsonStr;
    }

    public void setEventJsonStr(String eventJsonStr) {
        this.eventJsonStr = eventJsonStr;
    }

    public String getEventIdJsonStr() {
        return this.eventIdJsonStr;
    }

    public void setEventIdJsonStr(String eventIdJsonStr) {
        this.eventIdJsonStr = eventIdJsonStr;
    }

    public String getVideoInfo() {
        return this.videoInfo;
    }

    public void setVideoInfo(String videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Returns the category JSON text as stored, or null if it was never set.
     */
    public String getCategoryJsonStr() { return this.categoryJsonStr; }

    public void setCategoryJsonStr(String categoryJsonStr) { this.categoryJsonStr = categoryJsonStr; }

    public String getMusicId() {
        return this.musicId;
    }

    public void setMusicId(String musicId) { this.musicId = musicId; }

    public String getEffectId() {
        return this.effectId;
    }

    public void setEffectId(String effectId) { this.effectId = effectId; }

    public String getImageIdString() {
        return this.imageIdString;
    }

    public void setImageIdString(String imageIdString) { this.imageIdString = imageIdString; }

    /**
     * Boolean accessors in this class use the getIs prefix instead of is.
     */
    public boolean getIsSelf() {
        return this.isSelf;
    }

    public void setIsSelf(boolean flag) { this.isSelf = flag; }

    public String getVideoType() {
        return this.videoType;
    }

    public void setVideoType(String type) { this.videoType = type; }

    public int getPhotoCount() {
        return this.photoCount;
    }

    public void setPhotoCount(int count) { this.photoCount = count; }

    public boolean getIsSaveToLocal() {
        return this.isSaveToLocal;
    }

    public void setIsSaveToLocal(boolean flag) { this.isSaveToLocal = flag; }

    public String getEnterFrom() {
        return this.enterFrom;
    }

    public void setEnterFrom(String enterFrom) { this.enterFrom = enterFrom; }

    public boolean getIsAuthorize() {
        return this.isAuthorize;
    }

    public void setIsAuthorize(boolean flag) { this.isAuthorize = flag; }

    /**
     * Cover image path as stored, with no check that the file exists.
     */
    public String getCoverPath() {
        return this.coverPath;
    }

    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }

    public String getMusicName() {
        return this.musicName;
    }

    public void setMusicName(String musicName) { this.musicName = musicName; }

    public String getTemplateName() {
        return this.templateName;
    }

    /**
     * Only the name is stored; the template itself is not looked up.
     */
    public void setTemplateName(String name) { this.templateName = name; }
}
