/*
 * Declares the reactive asset API: stream-returning reads for assets, asset entries, albums and
 * folders; single lookups by id or path; an edit that emits the edited asset; album creation that
 * emits a success flag; and a batch upsert with no result.
 */
package cn.lorriren.domain.core.model;

import cn.lorriren.domain.core.entity.Album;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.AssetEditReq;
import cn.lorriren.domain.core.entity.AssetEntry;
import cn.lorriren.domain.core.entity.Folder;

import io.reactivex.Observable;

import java.util.List;

/**
 * @description: 定义对Asset提供的api
 */
public interface AssetStoreInterface {
    // asset operations
    Observable<List<Asset>> getAllAssets();

    Observable<List<AssetEntry>> getAssetEntries();

    Observable<List<Album>> getAlbums();

    Observable<List<Folder>> getFolders();

    Observable<Folder> getFolder(String path);

    Observable<Asset> getAsset(String id);

    Observable<AssetEntry> getAssetEntry(String path);

    Observable<Asset> editAsset(String assetId, AssetEditReq editReq);

    Observable<Boolean> addAlbum(Album album);

    void upsertAssets(List<Asset> assets);
}
