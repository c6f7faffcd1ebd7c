/*
 * Holds the metadata of one media file read from the device: its path, store id, time taken, size,
 * type, MIME type, dimensions and location. The constructor converts a rotation given in degrees
 * to an EXIF orientation code before storing it. Equality and hashing depend only on the path,
 * ignoring case, so two objects whose paths differ only in letter case count as the same file in
 * sets and maps.
 */
package cn.lorriren.domain.core.entity;

public class LocalMedia {
    private int type;
    private long mediaStoreId;
    private long taken;
    private long size;
    private String path;
    private String uid;
    private String md5;
    private int orientation;
    private String mime;
    private int width;
    private int height;
    private double latitude;
    private double longitude;

    public LocalMedia(String path, long mediaStoreId, long taken, int mediaType, String mime, long size, int orientation, int width, int height, double latitude, double longitude) {
        this.path = path;
        this.mediaStoreId = mediaStoreId;
        this.taken = taken;
        this.size = size;
        this.type = mediaType;
        // Stored as an EXIF code, not in degrees; for example, 90 becomes 6.
        this.orientation = mapToExif(orientation);
        this.mime = mime;
        this.width = width;
        this.height = height;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Sets only the path, which is enough for equals and hashCode; every other field keeps its
     * default.
     */
    public LocalMedia(String path) {
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        LocalMedia m = (LocalMedia) obj;
        // The path comparison ignores case, so "/DCIM/A.jpg" equals "/dcim/a.jpg".
        return path.equalsIgnoreCase(m.path);
    }

    @Override
    public int hashCode() {
        // Lowercases the path before hashing so that objects equal under equalsIgnoreCase get the
        // same hash; both paths above hash the same.
        return path.toLowerCase().hashCode();
    }

    public int type() {
        return type;
    }

    public String path() {
        return path;
    }

    public String uid() {
        return this.uid;
    }


    public long mediaStoreId() {
        return mediaStoreId;
    }


    public long taken() {
        return taken;
    }


    public long size() {
        return size;
    }

    public int getOrientation() {
        return this.orientation;
    }


    public String getMime() {
        return mime;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // 旋转角度(0/90/180/270)转换为 EXIF orientation 值，其他角度返回 0
    private int mapToExif(int orientation) {
        // For example, 180 maps to 3 and 45 falls to the default case.
        switch (orientation) {
            case 0:
                return 1;
            case 90:
                return 6;
            case 180:
                return 3;
            case 270:
                return 8;
            default:
                return 0;
        }
    }

}
