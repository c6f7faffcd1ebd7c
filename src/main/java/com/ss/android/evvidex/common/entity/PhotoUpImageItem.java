/*
 * Describes one photo picked for upload, built on the id, path, size and description fields it
 * inherits from MediaItem, plus filter settings, a cached compressed copy and an optional music
 * background parameter. The getters for id, path, upload id and description replace a null or
 * empty value with "" and store it, so callers always get a non-null string. getShowPath picks the
 * image to display through a chain of fallbacks. equals and hashCode compare local photos by
 * fileId and hand net photos to MediaItem, so isNetPhoto must not change while an item sits in a
 * hash set or map.
 */
package com.ss.android.evvidex.common.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ss.android.evvidex.common.model.bean.PhotoFilterModel;
import com.ss.android.evvidex.common.util.FileUtil;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;
import com.ss.android.evvidex.publish.adjust.params.AdjustFilterParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

@KeepClassAndMembers
public class PhotoUpImageItem extends MediaItem implements IMusicBg, Serializable {
    /**
     * Path of the compressed copy in the cache, used for display only while that file still
     * exists.
     */
    public String tmpSmallSizePhotoPath; // 缓存中压缩图的路径
    private boolean isNetPhoto = false;
    private boolean isOriginalImg = true;

    public static int TYPE_TCC_BG = 1; // 字卡背景
    public static int TYPE_TCC_WATER_MARK = 2; // 字卡水印logo

    public static int TYPE_NORMAL = 0;

    /**
     * Defaults to TYPE_NORMAL (0); items whose type is 1 or 2 are card backgrounds and card
     * watermark logos, as the constants' comments say.
     */
    public int type = TYPE_NORMAL;
    public String tccParentName = "";

    public PhotoFilterModel filterModel = new PhotoFilterModel();
    public List<AdjustFilterParam> adjustParams = new ArrayList<>();

    @NonNull
    public String getFileId() {
        if (TextUtils.isEmpty(fileId)) {
            fileId = "";
        }
        return fileId;
    }

    /**
     * True when a filter template is chosen or any adjust parameter is active, whether or not it
     * has been applied yet; compare filterChanged.
     */
    public boolean needFilter() {
        return useFilterTemplate() || adjustFilterActive();
    }

    /**
     * True when the filter model exists but is not yet marked filtered, or when any adjust
     * parameter reports a change. A null filterModel skips the first check and leaves the answer
     * to the adjust parameters alone.
     */
    public boolean filterChanged() {
        if (filterModel != null && !filterModel.getFiltered()) {
            return true;
        }

        for (AdjustFilterParam item : adjustParams) {
            if (item.getChanged()) {
                return true;
            }
        }
        return false;
    }

    public boolean useFilterTemplate() {
        // A filterId of 0 or below means no template, and a null model also counts as none.
        return filterModel != null && filterModel.filterId > 0;
    }

    public boolean adjustFilterActive() {
        for (AdjustFilterParam item : adjustParams) {
            if (item.active()) {
                return true;
            }
        }
        return false;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Joins the directory, the platform separator and the file id; for example "/cache" and id
     * "abc" give "/cache/abc". An empty id gives "/cache/".
     */
    public String getUploadCachePath(String path) {
        StringBuilder builder = new StringBuilder();
        builder.append(path)
                .append(File.separator)
                .append(getFileId());
        return builder.toString();
    }

    @NonNull
    public String getFilePath() {
        if (TextUtils.isEmpty(filePath)) {
            filePath = "";
        }
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getShowPath() {
        // Prefers the rendered filter output, but only when its path is set and the file is still
        // on disk; otherwise the lookup falls back to getOriginShowPath.
        if (!TextUtils.isEmpty(filterModel.filterFilePath) && FileUtil.exists(filterModel.filterFilePath)) {
            return filterModel.filterFilePath;
        }
        return getOriginShowPath();
    }

    public String getOriginShowPath() {
        // The compressed cache copy wins only when it still exists on disk, so a cleared cache
        // drops back to the original file path.
        if (!TextUtils.isEmpty(tmpSmallSizePhotoPath) && FileUtil.exists(tmpSmallSizePhotoPath)) {
            return tmpSmallSizePhotoPath;
        } else {
            return getFilePath();
        }
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @NonNull
    public String getFileUploadId() {
        if (TextUtils.isEmpty(fileUploadId)) {
            fileUploadId = "";
        }
        return fileUploadId;
    }

    public void setFileUploadId(String fileUploadId) {
        this.fileUploadId = fileUploadId;
    }

    public String getDescription() {
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getNetPhoto() {
        return isNetPhoto;
    }

    public void setNetPhoto(boolean netPhoto) {
        isNetPhoto = netPhoto;
    }

    public boolean getIsOrignalImg() {
        return isOriginalImg;
    }

    public void setIsOrignalImg(boolean orignalImg) {
        isOriginalImg = orignalImg;
    }

    @Override
    public boolean equals(Object obj) {
        // Net photos use MediaItem's equality, which keeps this method consistent with the same
        // branch in hashCode.
        if (isNetPhoto) {
            return super.equals(obj);
        }

        // Reads the field directly rather than getFileId, so a local item whose id is still null
        // matches no item at all, not even itself.
        if (obj == null || !(obj instanceof PhotoUpImageItem) || fileId == null) {
            return false;
        }

        return fileId.equals(((PhotoUpImageItem) obj).fileId);
    }

    @Override
    public int hashCode() {
        if (isNetPhoto) {
            return super.hashCode();
        }

        // A null id hashes to 0, so all such items share one bucket.
        if (fileId == null) {
            return 0;
        }
        return fileId.hashCode();
    }

    @Nullable
    private MusicBgParam mBgParam = null;

    @Nullable
    @Override
    public MusicBgParam getBgParam() {
        return mBgParam;
    }

    @Override
    public void setBgParam(@Nullable MusicBgParam musicBgParam) {
        mBgParam = musicBgParam;
    }
}
