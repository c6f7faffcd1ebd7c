package cn.lorriren.cv.domain.people.entity;

import android.text.TextUtils;

import cn.lorriren.domain.core.entity.Tag;

/**
 * A recognised person. Its local id is also the id of its people tag, so the assets that show the
 * person are the assets carrying that tag.
 */
public class People {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ME = 1;

    public final long localId;
    private final long tagId;
    private long faceId;
    private String name;
    private int type;
    private int count;

    public People(long localId, long tagId, long faceId, String name, int type) {
        this.localId = localId;
        this.tagId = tagId;
        this.faceId = faceId;
        this.name = name;
        this.type = type;
    }

    /** A new person for a new cluster, under the people tag just made for it. */
    public static People fromNewCluster(long tagId, long faceId) {
        return new People(tagId, tagId, faceId, "", TYPE_NORMAL);
    }

    /** The people tag of a person whose tag must be made again. */
    public static Tag fromPeople(People people) {
        return new Tag(people.localId, people.name, Tag.TYPE_PEOPLE);
    }

    /** Takes the names merged from the clusters it replaces; no merged name keeps its own. */
    public void onNameMerge(String mergedName) {
        if (!TextUtils.isEmpty(mergedName)) {
            this.name = mergedName;
        }
    }

    public long getLocalId() {
        return localId;
    }

    public long getTagId() {
        return tagId;
    }

    public long getFaceId() {
        return faceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "People{localId=" + localId + ", name='" + name + "', type=" + type + ", count=" + count + '}';
    }
}
