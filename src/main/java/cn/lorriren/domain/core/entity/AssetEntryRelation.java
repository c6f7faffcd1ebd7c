/*
 * Links an entry id to an asset id; Folder reads the entry id as a file path.
 */
package cn.lorriren.domain.core.entity;

/**
 * File Relation,for album
 */
public class AssetEntryRelation {

    public String assetEntryId;
    public String assetId;
    public AssetEntryRelation(String assetEntryId,String assetId){
        this.assetEntryId = assetEntryId;
        this.assetId = assetId;
    }
}
