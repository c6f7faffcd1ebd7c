/*
 * Fluent query object: create() starts with every flag false and every number 0, and each mutator
 * returns this so the calls can be chained. The getters expose the final settings. Nothing is
 * checked here, so filters that are never set keep their defaults of 0 or false.
 */
package cn.lorriren.domain.core.entity;

public class AssetQuery {
    private long tagId;
    private boolean distinctEntry;
    private boolean excludeVideo;
    private boolean excludeScreenShot;
    private int assetMinWidth;
    private int assetMinHeight;

    public static AssetQuery create() {
        return new AssetQuery();
    }

    /**
     * Writes the same field as tagId(long), so whichever of peopleId and tagId is called last
     * wins.
     */
    public AssetQuery peopleId(long id) {
        this.tagId = id;
        return this;
    }


    public AssetQuery tagId(long tagId) {
        this.tagId = tagId;
        return this;
    }

    /**
     * Each of these flag setters can only turn its flag on; no method in the builder sets a flag
     * back to false.
     */
    public AssetQuery distinct() {
        this.distinctEntry = true;
        return this;
    }

    public AssetQuery excludeVideo() {
        this.excludeVideo = true;
        return this;
    }
    public AssetQuery excludeScreenShot(){
        this.excludeScreenShot = true;
        return this;
    }
    /**
     * Both bounds are stored as given, with no check; if this is never called they stay at 0.
     */
    public AssetQuery assetMinSize(int width, int height) {
        this.assetMinWidth = width;
        this.assetMinHeight = height;
        return this;
    }

    public long getTagId() {
        return tagId;
    }

    public boolean isDistinctEntry() {
        return distinctEntry;
    }

    public boolean isExcludeVideo() {
        return excludeVideo;
    }

    public boolean isExcludeScreenShot() {
        return excludeScreenShot;
    }

    public int getAssetMinWidth() {
        return assetMinWidth;
    }

    public int getAssetMinHeight() {
        return assetMinHeight;
    }
}
