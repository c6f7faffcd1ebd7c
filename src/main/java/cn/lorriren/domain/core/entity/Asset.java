/*
 * Holds one media item, which can be a photo or a video, built around a cover Resource, whose uid
 * becomes the immutable localId. The one-argument constructor sets only the resource and the id.
 * The full constructor chains to it and then copies the capture metadata, the location, the sync
 * state and the scores. compareTo orders assets newest first, so a sorted collection lists the
 * most recent creation time at the front.
 */
package cn.lorriren.domain.core.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Asset implements Comparable<Asset> {

    /**
     * Sentinel for a similarId that is not set; it is zero, which is also the default value of an
     * unset long field.
     */
    public static final long INVAILD_SIMILAR_ID = 0;
    public static final int TYPE_IMAGE = 1;
    /**
     * Final and taken from the cover's uid in the constructor, so an asset's identity cannot
     * change after it is built.
     */
    public final String localId;
    public static final long INVAILD_SCORE = 0;
    public static final int TYPE_VIDEO = 3;
    long cloudId;
    boolean deleted;
    int type;
    long creationTime;
    int orientation;
    String mime;
    private int width;
    private int height;
    private double latitude;
    private double longitude;
    String locationId;
    /**
     * Starts as a fresh object so that an asset built with the short constructor never has a null
     * sync state.
     */
    SyncItemState syncState = new SyncItemState();
    long similarId;
    float faceScore;
    float qualityScore;
    float sharpnessScore;
    float totalScore;
    boolean isPorn;
    boolean hasBigBrother;

    Resource resource;

    // 外部构造函数，只能构造aset的封面
    public Asset(Resource r) {
        // r must be non-null, because its uid is read on the next line. Every other field keeps
        // its Java default, so type is 0, which matches neither TYPE_IMAGE nor TYPE_VIDEO.
        this.resource = r;
        this.localId = r.uid;
    }

    public Asset(Resource cover, int type, long creationTime, int orientation, String mime, int width, int height, double latitude, double longitude, String locationId, SyncItemState syncState, long similarId, float faceScore,
                 float qualityScore,
                 float sharpnessScore,
                 float totalScore,
                 boolean isPorn,
                 boolean hasBigBrother) {
        this(cover);
        this.type = type;
        this.creationTime = creationTime;
        this.orientation = orientation;
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationId = locationId;
        // A new SyncItemState is built from the argument, so the caller's object is not stored
        // directly in this asset.
        this.syncState = new SyncItemState(syncState);
        this.similarId = similarId;
        this.faceScore = faceScore;
        this.qualityScore = qualityScore;
        this.sharpnessScore = sharpnessScore;
        this.totalScore = totalScore;
        this.isPorn = isPorn;
        this.hasBigBrother = hasBigBrother;
    }

    public long getSimilarId() {
        return this.similarId;
    }

    @Override
    public String toString() {
        // Uses SimpleDateFormat with the default locale pattern. creationTime is treated as epoch
        // milliseconds by the Date constructor.
        return super.toString() +
                "|res:" + this.resource +
                "|latitude:" + latitude +
                "|creationTime:" + new SimpleDateFormat().format(new Date(creationTime));
    }

    /**
     * Returns the same field as getResource.
     */
    public Resource getCover() {
        return resource;
    }

    public SyncItemState getSyncState() {
        return syncState;
    }

    public long getCloudId() {
        return cloudId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public int getType() {
        return type;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Resource getResource() {
        return resource;
    }

    public String getLocalId() {
        return localId;
    }

    public String getMime() {
        return mime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocationId() {
        return locationId;
    }


    public float getFaceScore() {
        return faceScore;
    }

    public float getQualityScore() {
        return qualityScore;
    }

    public float getSharpnessScore() {
        return sharpnessScore;
    }

    public float getTotalScore() {
        return totalScore;
    }

    public boolean isPorn() {
        return isPorn;
    }

    public boolean isHasBigBrother() {
        return hasBigBrother;
    }

    @Override
    public int compareTo(Asset o) {
        // A null argument returns -1, so a non-null asset is placed before null.
        if (o == null) {
            return -1;
        }
        // Reverses the natural time order: an asset at 2000 compared with one at 1000 returns -1,
        // so the newer asset comes first.
        if (this.creationTime > o.creationTime) {
            return -1;
        } else if (this.creationTime < o.creationTime) {
            return 1;
        }
        // Equal creation times fall back to the difference of the hash codes, which only returns 0
        // when the two hash codes match.
        return this.hashCode() - o.hashCode();
    }
}
