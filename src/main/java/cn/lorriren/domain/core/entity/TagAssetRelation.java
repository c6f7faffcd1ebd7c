package cn.lorriren.domain.core.entity;

/** An asset carries a tag (a category or a person). */
public class TagAssetRelation {
    public final long tagId;
    public final String assetId;

    public TagAssetRelation(long tagId, String assetId) {
        this.tagId = tagId;
        this.assetId = assetId;
    }
}
