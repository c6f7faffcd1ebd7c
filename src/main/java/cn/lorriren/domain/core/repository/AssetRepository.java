/*
 * Storage contract for assets and the data attached to them. It covers paged reads and single or
 * batch writes of Asset, albums, locations, groups of asset ids that share a long similar id, and
 * a map between asset ids and local asset ids. Every read returns a plain value except
 * getAllAssets, which returns an Observable of the asset list.
 */
package cn.lorriren.domain.core.repository;

import cn.lorriren.domain.core.entity.Album;
import cn.lorriren.domain.core.entity.Asset;
import cn.lorriren.domain.core.entity.Location;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

public interface AssetRepository {
    List<String> getFilePath(String id);

    List<Asset> getAssetByPage(int offset, int count);

    void insert(Asset asset);

    void insert(List<Asset> assets);

    void update(Asset asset);

    void insertAlbum(Album album);

    List<Album> getAlbums();

    List<Long> getSimilarIds();

    List<String> getAssetIdsBySimilarId(long id);

    List<Location> getAllLocations();

    Map<String, String> getLocalAssetMap();

    void insertMap(String assetId, String localAssetId);

    void delete(Asset asset);

    long insertLocation(Location location);

    Location getLocation(String key);

    Observable<List<Asset>> getAllAssets();
}
