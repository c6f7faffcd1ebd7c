package com.bytedance.ies.geckoclient;

/**
 * One channel's update as the server announced it: the full package and an optional patch.
 */
public class UpdatePackage {
    int version;
    String channel;
    Package fullPackage;
    Package patch;

    static class Package {
        int id = -1;
        String url;
        String md5;
        /** The archive's file name under the root, once downloaded. */
        String zip;
        /** The folder the archive unpacks to, under the root. */
        String zipDir;

        @Override
        public String toString() {
            return "Package{id=" + id + ", url='" + url + "', md5='" + md5 + "'}";
        }
    }

    @Override
    public String toString() {
        return "UpdatePackage{version=" + version + ", channel='" + channel + "', fullPackage=" + fullPackage
                + ", patch=" + patch + "}";
    }
}
