package com.bytedance.ies.geckoclient;

/**
 * One resource channel: its installed version, folder and archive under the client's root.
 */
public class GeckoPackage {
    private final String channel;
    private int version;
    private String dir;
    private String zipName;
    private boolean localInfoStored;
    private UpdatePackage updatePackage;

    public GeckoPackage(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public int getVersion() {
        return version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    /** The installed folder, relative to the client's root; null before the first install. */
    public String getDir() {
        return dir;
    }

    void setDir(String dir) {
        this.dir = dir;
    }

    String getZipName() {
        return zipName;
    }

    void setZipName(String zipName) {
        this.zipName = zipName;
    }

    boolean isLocalInfoStored() {
        return localInfoStored;
    }

    void setLocalInfoStored(boolean stored) {
        this.localInfoStored = stored;
    }

    UpdatePackage getUpdatePackage() {
        return updatePackage;
    }

    void setUpdatePackage(UpdatePackage updatePackage) {
        this.updatePackage = updatePackage;
    }
}
