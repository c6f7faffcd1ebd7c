/*
 * Holds a multi-photo post being published. It carries the selected photos, card background and
 * watermark lists, tags, groups, event data, the music choice and upload bookkeeping. getMusicId
 * maps a missing music model to NO_MUSIC_ID. clone gives the photo, tag, group and disabled-tag
 * lists fresh list objects holding the same elements, so adding or removing entries in the copy
 * leaves the original's lists alone. The photo items and the music model stay shared between the
 * two.
 */
package com.ss.android.evvidex.common.entity;

import androidx.annotation.Nullable;

import com.ss.android.evvidex.common.model.bean.MusicModel;
import com.ss.android.evvidex.common.util.KeepClassAndMembers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

@KeepClassAndMembers
public class PicBlogEntity extends BaseEntity implements Serializable, Cloneable {
    public List<PhotoUpImageItem> mSelectedPhotoList = new ArrayList<>();
    public List<String> tags;
    public List<String> groups;
    public String title;
    public String description;
    public int id;
    public String type = "multi-photo";
    public String eventId = "";
    public String eventName = "";
    public String eventType = "";
    public int isAuth = -1;
    public int syncToToutiao = 0;
    public int isSelf = 0;
    //发布时是否需要重新创建或更新专辑
    public boolean isNewMusicAlbum = false;
    public boolean needNotifyProgressEvent = true;
    public boolean needCacheTaskWhenFailed = true;
    public String post_id;
    public String compressedDirName;
    public IdentityHashMap<String, String> uploadedMap;

    public List<String> userSelectEventTags; // 用户手动选过的标签
    public List<String> unEnabledEventTags; // 不可以选择的事件标签

    public List<PhotoUpImageItem> tccBgList = new ArrayList<>(); // 字卡背景
    public List<PhotoUpImageItem> tccWaterMarkList = new ArrayList<>(); // 字卡水印logo
    public int machineTags = 0;
    public int checkedMachineTags = 0;
    public String evvidexChaoName = "";

    // 音乐Id，0代表未选择
    public static final int NO_MUSIC_ID = 0;

    /**
     * Returns NO_MUSIC_ID (0) when no music is chosen, otherwise the model's musicId.
     */
    public int getMusicId() {
        if (musicModel == null) {
            return NO_MUSIC_ID;
        } else {
            return musicModel.musicId;
        }
    }
    public @Nullable
    MusicModel getMusicModel() {
        return musicModel;
    }

    public void setMusicModel(MusicModel model) {
        musicModel = model;
    }

    @Nullable
    private MusicModel musicModel;

    @Override
    public PicBlogEntity clone() {
        PicBlogEntity entity = null;
        try {
            entity = (PicBlogEntity) super.clone();
            entity.mSelectedPhotoList = new ArrayList<>();
            entity.mSelectedPhotoList.addAll(mSelectedPhotoList);
            entity.tags = new ArrayList<>();
            entity.tags.addAll(tags);
            entity.groups = new ArrayList<>();
            entity.groups.addAll(groups);
            entity.musicModel = musicModel;
            entity.unEnabledEventTags = new ArrayList<>();
            entity.unEnabledEventTags.addAll(unEnabledEventTags);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return entity;
    }

}
