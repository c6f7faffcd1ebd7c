package cn.lorriren.domain.core.entity;

import java.util.List;

/** A group of look-alike assets sharing one similarId. */
public class Similar {
    public final long similarId;
    public final List<AssetEntry> assetEntries;

    public Similar(long similarId, List<AssetEntry> assetEntries) {
        this.similarId = similarId;
        this.assetEntries = assetEntries;
    }
}
