/*
 * Holds an asset id, its resource path and an NAsset. Only code in this package, such as
 * EpAssetMapper, can create one, because the constructor is package-private.
 */
package cn.lorriren.sdkcv.asset;

import cn.lorriren.network.data.NAsset;

public class EpAssetEntry {
    private String id;
    private String resourcePath;
    private NAsset asset;

    EpAssetEntry(String id, String resourcePath, NAsset asset) {
        this.id = id;
        this.resourcePath = resourcePath;
        this.asset = asset;
    }

    public String getId() {
        return id;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public NAsset getAsset() {
        return asset;
    }


    /**
     * The asset is shown through NAsset's own toString.
     */
    @Override
    public String toString() {
        return "EpAssetEntry{" +
                "id='" + id + '\'' +
                ", resourcePath='" + resourcePath + '\'' +
                ", asset=" + asset +
                '}';
    }
}
