/*
 * Wraps an Asset under a string id and an optional resource path that overrides the cover. By
 * default the id is the asset's localId; the two-argument constructor replaces the id with the
 * path.
 */
package cn.lorriren.domain.core.entity;

public class AssetEntry {
    public String id;

    public Asset asset;

    public AssetEntry(Asset a) {
        this.asset = a;
        this.id = a.localId;
    }

    public AssetEntry(Asset asset, String rp) {
        this(asset);
        resourcePath = rp;
        // Overwrites the localId that the chained constructor set, so these entries are keyed by
        // path.
        id = rp;
    }

    public String resourcePath;

    public String getCover(){
        // Uses the path when one is set; otherwise it falls back to the cover uid, so asset must
        // be non-null.
        if(resourcePath != null){
            return resourcePath;
        }else{
            return asset.getCover().uid;
        }
    }

    @Override
    public String toString() {
        return super.toString() + "\n|id:" + id + "\n|asset:" + asset + "\n|resourcePath:" + resourcePath;
    }
}
