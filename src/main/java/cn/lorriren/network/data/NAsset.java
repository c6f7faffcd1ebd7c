/*
 * Holds the public fields of one media asset (id, type strings, creation time, size, orientation,
 * quality) plus optional nested groups for place names, GPS coordinates, and photo, video or
 * live-photo-video parts, each pairing an NResource with a meta object of URLs. The nested types
 * are non-static inner classes, so every instance is tied to an enclosing instance of the class
 * that declares it. Nothing here is computed. The only behaviour is toString, which chains into
 * each nested object's toString, so one call prints the whole tree.
 */
package cn.lorriren.network.data;

import java.util.Arrays;

public class NAsset extends NData {
    public long id;
    public String mime;
    public String subType;
    public String creationTime;
    public int width;
    public int height;
    public int orientation;
    public int quality;
    /**
     * Any of these nested parts may be null; toString then prints the text null for it rather than
     * failing, because string concatenation converts a null reference that way.
     */
    public NLocation location;
    public NGPS gps;
    public NPhoto photo;
    public NVideo video;
    public NLivePhotoVideo livePhotoVideo;

    /**
     * As a non-static inner class, an NLocation can only be created through an enclosing NAsset,
     * for example asset.new NLocation().
     */
    public class NLocation {
        public String country;
        public String province;
        public String city;
        /**
         * Held as an array, so toString below has to convert it explicitly to show its elements.
         */
        public String[] business;

        @Override
        public String toString() {
            // The business array goes through Arrays.asList because an array's own toString gives
            // only its type and identity hash; for {"a","b"} this prints business=[a, b], and a
            // null array prints business=null.
            return "NLocation{" +
                    "country='" + country + '\'' +
                    ", province='" + province + '\'' +
                    ", city='" + city + '\'' +
                    ", business=" + (business == null ? "null" : Arrays.asList(business).toString()) +
                    '}';
        }
    }

    public class NGPS {
        /**
         * Both coordinates are floats, which keep about seven significant digits.
         */
        public float latitude;
        public float longitude;

        @Override
        public String toString() {
            return "NGPS{" +
                    "latitude=" + latitude +
                    ", longitude=" + longitude +
                    '}';
        }
    }

    /**
     * Creating an NPhoto needs an NAsset instance, and creating its NPhotoMeta needs an NPhoto,
     * since both levels are non-static inner classes.
     */
    public class NPhoto {
        public NResource resource;
        public NPhotoMeta meta;

        @Override
        public String toString() {
            return "NPhoto{" +
                    "sql_create_meta=" + meta +
                    ", resource=" + resource +
                    '}';
        }

        /**
         * Each URL is printed inside single quotes, so a null URL appears as preview360Url='null'
         * and can't be told apart from the literal text null.
         */
        public class NPhotoMeta {
            public String preview360Url;
            public String preview1080Url;
            public String originUrl;

            @Override
            public String toString() {
                return "NPhotoMeta{" +
                        "preview360Url='" + preview360Url + '\'' +
                        ", preview1080Url='" + preview1080Url + '\'' +
                        ", originUrl='" + originUrl + '\'' +
                        '}';
            }
        }
    }

    /**
     * Same shape as NPhoto, but its meta type adds a duration, so photo and video metadata are
     * separate types.
     */
    public class NVideo {
        public NResource resource;
        public NVideoMeta meta;

        @Override
        public String toString() {
            return "NVideo{" +
                    "sql_create_meta=" + meta +
                    ", resource=" + resource +
                    '}';
        }

        /**
         * duration is an int and prints unquoted, while the three URL fields print quoted.
         */
        public class NVideoMeta {
            public int duration;
            public String thumbUrl;
            public String previewUrl;
            public String originUrl;

            @Override
            public String toString() {
                return "NVideoMeta{" +
                        "duration=" + duration +
                        ", thumbUrl='" + thumbUrl + '\'' +
                        ", previewUrl='" + previewUrl + '\'' +
                        ", originUrl='" + originUrl + '\'' +
                        '}';
            }
        }
    }

    /**
     * Declares meta before resource, unlike NPhoto and NVideo, but its toString prints them in the
     * same order those do.
     */
    public class NLivePhotoVideo {
        public NLivePhotoVideoMeta meta;
        public NResource resource;

        @Override
        public String toString() {
            return "NLivePhotoVideo{" +
                    "sql_create_meta=" + meta +
                    ", resource=" + resource +
                    '}';
        }

        /**
         * Has the same four fields as NVideoMeta but is a separate type, so a value of one can't
         * be assigned to the other without copying field by field.
         */
        public class NLivePhotoVideoMeta {
            public int duration;
            public String thumbUrl;
            public String previewUrl;
            public String originUrl;

            @Override
            public String toString() {
                return "NLivePhotoVideoMeta{" +
                        "duration=" + duration +
                        ", thumbUrl='" + thumbUrl + '\'' +
                        ", previewUrl='" + previewUrl + '\'' +
                        ", originUrl='" + originUrl + '\'' +
                        '}';
            }
        }
    }

    @Override
    public String toString() {
        // Prints the scalar fields first, then each nested part; with location and gps both null,
        // for example, the output contains location=null, gps=null.
        return "NAsset{" +
                "id=" + id +
                ", mime='" + mime + '\'' +
                ", subType='" + subType + '\'' +
                ", creationTime='" + creationTime + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", orientation=" + orientation +
                ", quality=" + quality +
                ", location=" + location +
                ", gps=" + gps +
                ", photo=" + photo +
                ", video=" + video +
                ", livePhotoVideo=" + livePhotoVideo +
                '}';
    }
}
